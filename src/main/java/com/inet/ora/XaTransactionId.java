package com.inet.ora;

import javax.transaction.xa.Xid;

/**
 * Minimal Xid implementation.
 * 
 */
public class XaTransactionId implements Xid
{

  int formatId;

  byte[] globalTransactionId;

  byte[] branchQualifier;


  /**
   * Creates a transaction id from its parts.
   * 
   * @param formatId
   *            the format id
   * @param globalTransactionId
   *            the global transaction id
   * @param branchQualifier
   *            the branch qualifier
   */
  XaTransactionId( final int formatId,
                   final byte[] globalTransactionId,
                   final byte[] branchQualifier )
  {
    // The arrays are stored as given, not copied, and the getters return the same arrays. equals
    // is inherited from Object, so two ids with equal parts are still not equal.
    this.formatId = formatId;
    this.globalTransactionId = globalTransactionId;
    this.branchQualifier = branchQualifier;
  }


  /**
   * This method returns the format id.
   * 
   * @return the XID format id.
   */
  public int getFormatId()
  {
    return formatId;
  }


  /**
   * This method returns global transaction ID.
   * 
   * @return the transaction ID.
   */
  public byte[] getGlobalTransactionId()
  {
    return globalTransactionId;
  }


  /**
   * This method returns the branch Qualifier.
   * 
   * @return branch qualifier.
   */
  public byte[] getBranchQualifier()
  {
    return branchQualifier;
  }

}
