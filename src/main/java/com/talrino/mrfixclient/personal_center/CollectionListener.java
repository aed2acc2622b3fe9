/*
 * Lets the collection host drive a tab's edit mode, select-all and deletion.
 */
package com.talrino.mrfixclient.personal_center;

/**
 * 收藏界面监听基类
 */
public interface CollectionListener {


    public void setEditMode(boolean isEdit);

    public void setSelectAll(boolean isSelectAll);

    public void deleteSelected();


}
