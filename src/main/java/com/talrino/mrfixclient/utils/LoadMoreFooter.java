/*
 * Contract between the load-more helper and the object that drives its footer and scroll
 * listening.
 */
package com.talrino.mrfixclient.utils;

interface LoadMoreFooter
{
    void updateFooterState(boolean loading);

    void attachScrollListener();
}
