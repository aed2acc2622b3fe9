/*
 * Caches the views of one popup row: category rows fill only categoryTxt, and option rows fill the
 * two three-slot arrays.
 */
package com.talrino.mrfixclient.appointment.install;

import android.widget.CheckBox;
import android.widget.TextView;

//缓存popup 的item
final class InstallPopupHolder{
	TextView categoryTxt; // 种类
	CheckBox optionCbxs[] = new CheckBox[3]; //3个子项
	TextView optionNumTxts[] = new TextView[3]; //3个子项对应的文本
}
