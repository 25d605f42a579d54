/*
 * Rebuilds a data source from a JNDI Reference. It picks OraDataSource, PDataSource or XDataSource
 * by the Reference's exact class name, then copies each address's type and content into the new
 * object's properties table. Null contents are skipped, as is a final loginTimeout of "0".
 */
package com.inet.ora;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.RefAddr;
import javax.naming.Reference;
import javax.naming.spi.ObjectFactory;

/**
 * The JNDI object factory that OraDataSource.getReference names. It rebuilds an OraDataSource,
 * PDataSource or XDataSource from the string addresses of its Reference.
 */
public class f implements ObjectFactory
{
    /**
     * Rebuilds the data source a Reference describes.
     * @param obj the Reference that OraDataSource.getReference made
     * @return the data source, or null if obj is no Reference to one of the driver's data sources
     */
    public Object getObjectInstance( Object obj, Name name, Context nameCtx, Hashtable environment ) throws Exception
    {
        if( !( obj instanceof Reference ) )
            return ( null );
        Reference r = (Reference)obj;
        String className = r.getClassName();
        OraDataSource ds;
        // The class name must match exactly, so subclasses of these data sources are not rebuilt
        // and give null.
        if( OraDataSource.class.getName().equals( className ) )
            ds = new OraDataSource();
        else if( PDataSource.class.getName().equals( className ) )
            ds = new PDataSource();
        else if( XDataSource.class.getName().equals( className ) )
            ds = new XDataSource();
        else
            return ( null );
        // Addresses are read in order, so the last-address test below applies only to the final
        // one.
        int count = r.size();
        for( int i = 0; i < count; i++ )
        {
            RefAddr addr = r.get( i );
            Object value = addr.getContent();
            // fillReference always ends with loginTimeout, "0" when it was never set: an unset
            // timeout stays unset. A timeout that was set came earlier among the properties.
            if( value == null || ( i == count - 1 && "loginTimeout".equals( addr.getType() ) && "0".equals( value ) ) )
                continue;
            // The keys go back into the table as fillReference took them out, without the renaming
            // that setProperty does for keys ending in "Name".
            ds.properties.put( addr.getType(), value );
        }
        return ( ds );
    }
}
