package com.talrino.mrfixclient.view;

/**
 * The same listener under the name most screens use.
 */
public interface PageClickListener extends OnPageClickListener {
}
