/*
 * Collects SQL text in a StringBuilder through append calls that return the builder so they chain;
 * toString gives the text built so far.
 */
package com.inet.ora;

/**
 * Builds SQL text for the statements the driver makes itself.
 */
class SqlBuilder
{
    private final StringBuilder text;

    SqlBuilder()
    {
        text = new StringBuilder();
    }

    SqlBuilder( String start )
    {
        text = new StringBuilder( start );
    }

    SqlBuilder append( String s )
    {
        text.append( s );
        return this;
    }

    SqlBuilder append( char c )
    {
        text.append( c );
        return this;
    }

    SqlBuilder append( Object o )
    {
        // The Object is appended as String.valueOf, so null adds "null".
        text.append( o );
        return this;
    }

    public String toString()
    {
        return text.toString();
    }
}
