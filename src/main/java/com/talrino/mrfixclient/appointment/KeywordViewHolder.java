/*
 * Caches one keyword row's TextView so KeywordAdapter skips repeated lookups.
 */
package com.talrino.mrfixclient.appointment;

import android.widget.TextView;

/**
 * 热门关键词/历史关键词列表中项的视图
 * 
 */
final class KeywordViewHolder {
	TextView keywordText;
}
