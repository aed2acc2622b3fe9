/*
 * Holds an integer-keyed sparse array of dialog entries, which starts out null.
 */
package com.talrino.mrfixclient.app;

import android.util.SparseArray;

/**
 * 对话框注册抽象类
 */
public abstract class DialogRegistry {
    SparseArray<DialogEntry> entries;
}
