/*
 * Callback that reports whether every row of a list is checked.
 */
package com.lannora.ms.adapter;

public interface PrintService {

    public void setAllCheckStatus(boolean status);
}
