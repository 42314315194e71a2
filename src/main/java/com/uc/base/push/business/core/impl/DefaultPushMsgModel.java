package com.uc.base.push.business.core.impl;

import com.uc.base.data.core.DataEntry;
import com.uc.base.data.service.DataService;
import com.uc.base.push.business.delegate.IPushMsgModel;
import com.uc.base.push.business.utils.bean.StringBean;
import com.uc.base.push.business.utils.bean.StringListBean;
import com.uc.common.util.text.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息存储
 * 用于存储和获取消息内容到DB中
 *
 */
public class DefaultPushMsgModel implements IPushMsgModel {
	
	/**
	 * 消息列表
	 */
	private StringListBean mMsgData = new StringListBean();

	
	/* (non-Javadoc)
	 * @see com.uc.base.push.business.delegate.IPushMsgModel#loadMsgList(java.lang.String)
	 */
	@Override
	public List<String> loadMsgList(String pkgName){
		// mMsgData is shared by all calls. When load() returns false (blank key, no data service,
		// no stored entry), it has emptied the list.
		load(pkgName, mMsgData);
    	List<String> ret = new ArrayList<String>();
    	ArrayList<StringBean> contents = mMsgData.getStrings();
    	// Null entries and empty strings are left out of the result.
    	for(StringBean content : contents){
    		if(content != null){
    			String str = content.getString();
    			if(StringUtil.isNotEmpty(str)){
    				ret.add(str);
    			}
    		}
    	}
    	return ret;
	}
	
	/* (non-Javadoc)
	 * @see com.uc.base.push.business.delegate.IPushMsgModel#clearPushMsg(java.lang.String)
	 */
	@Override
	public void clearPushMsg(String pkgName){
    	// The in-memory list is cleared first, so it is empty even when the data service cannot be
    	// opened.
    	mMsgData.getStrings().clear();
    	DataService dataService = DataService.openDataService();
    	if (dataService == null) {
    		return;
    	}
    	// Same "pushtraffic" table and package-name key as load() and save().
    	dataService.delete("pushtraffic", pkgName);
    }
	
	/* (non-Javadoc)
	 * @see com.uc.base.push.business.delegate.IPushMsgModel#addPushMsg(java.lang.String, java.lang.String, int)
	 */
	@Override
	public void addPushMsg(String pkgName, String msg,int maxCount) {
    	load(pkgName, mMsgData);
    	ArrayList<StringBean> contents = mMsgData.getStrings();
    	// maxCount is expected to be at least 1. The oldest entries are dropped until there is
    	// room for one more. For example, with maxCount 5 and 5 stored, one is removed, and after
    	// the add there are 5 again.
    	while(contents.size() >= maxCount){
    		contents.remove(0);
    	}
    	StringBean content = new StringBean();
    	content.setString(msg);
    	contents.add(content );
    	// The result of save is not checked, so a failed write goes unreported.
    	save(pkgName, mMsgData);
    	// The list is emptied after saving, so between calls the stored entry is the only copy.
    	contents.clear();
	}
	
	
    /**
     * Empties the bean, then returns false for a blank key, a missing data service or no stored
     * entry; otherwise returns the parse result.
     */
    public boolean load(String key, StringListBean bean) {
        if (bean != null) {
            bean.getStrings().clear();
        }
        if (StringUtil.isEmptyWithTrim(key) || bean == null) {
            return false;
        }
        DataService dataService = DataService.openDataService();
        if (dataService == null) {
            return false;
        }
        DataEntry entry = dataService.load("pushtraffic", key);
        if (entry == null) {
            return false;
        }
        return bean.parseFrom(entry);
    }    
    
    private boolean save(String key, StringListBean bean) {
        if (StringUtil.isEmptyWithTrim(key) || bean == null) {
            return false;
        }
        DataService dataService = DataService.openDataService();
        if (dataService == null) {
            return false;
        }
        return dataService.save("pushtraffic", key, bean);
    }
    

}
