/*
 * Keeps the live room's notice list and question list and updates them from incoming room
 * messages. Both lists are static, so every caller of getInstance, and any code reading the fields
 * directly, shares the same data until clearAll empties it. onMessage dispatches on the message
 * name. Notice messages append a notice entry. Question messages delete entries, append replies,
 * or mark questions as answered.
 */
package com.daldatia.manage;

import android.text.TextUtils;

import com.daldatia.bean.ListRoomItemBean;
import com.daldatia.bean.QuestionBean;
import com.quabetra.utils.Tools;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * 直播间 公告 答疑
 */
public class LiveRoomManage {

	public static List<ListRoomItemBean> noticeItems = new ArrayList<>();
	public static List<QuestionBean> questionItems = new ArrayList<>();

	public static volatile LiveRoomManage instance = null;

	public static LiveRoomManage getInstance() {
		if (instance == null) {
			synchronized (LiveRoomManage.class) {
				if (instance == null) {
					instance = new LiveRoomManage();
				}
			}
		}
		return instance;
	}

	public void clearAll() {
		if (noticeItems.size() > 0) {
			noticeItems.clear();
		}
		if (questionItems != null) {
			questionItems.clear();
		}
	}
	
	public void onMessage(String jsonStr, long ts, Object obj) {
		String name = jsonStr;
		// Both notice kinds append the same bean type, storing the message name with the text and
		// an hour-minute timestamp.
		if (name.equals("LiveNoticeInform")) { // 公告
            JSONObject jsonObj = Tools.toJsonObject(obj);
            String text = Tools.optStringSafe(jsonObj, "text");
            ListRoomItemBean.NoticeItemBean item = new ListRoomItemBean.NoticeItemBean(name, text, Tools.formatHourMinute(ts));
            noticeItems.add(item);
        } else if (name.equals("LiveNoticeBoard")) { // 公告板
            JSONObject jsonObj = Tools.toJsonObject(obj);
            String text = Tools.optStringSafe(jsonObj, "text");
            ListRoomItemBean.NoticeItemBean item = new ListRoomItemBean.NoticeItemBean(name, text, Tools.formatHourMinute(ts));
            noticeItems.add(item);
        } else if (name.equals("LiveQuestions")) { // 答疑
            JSONObject jsonObj = Tools.toJsonObject(obj);
            // A delete message removes every entry whose title equals the id. The iterator's
            // remove is used because removing through the list while looping would throw
            // ConcurrentModificationException. tempList is the same list, not a copy.
            if(jsonObj.has("delQuestionMsgId")) {
            	String id = Tools.optStringSafe(jsonObj, "delQuestionMsgId");
            	if(!TextUtils.isEmpty(id) && questionItems.size() > 0){
            		List<QuestionBean> tempList = questionItems;
            		Iterator tabIt = tempList.iterator();
            		while (tabIt.hasNext()){
            			QuestionBean questionBean = (QuestionBean) tabIt.next();
            		    if (questionBean.getTitle().equals(id)) {
            		    	tabIt.remove();
                        }
            		}
            	}
            } else {
	            // A missing hasPassed key marks a reply. optBoolean gives false when the key is
	            // absent, so pass is true only when the key is present and true.
	            boolean rep = !jsonObj.has("hasPassed");
	            boolean pass = jsonObj.optBoolean("hasPassed");
	            String id = Tools.optStringSafe(jsonObj, "id");
	            String toUserName = Tools.optStringSafe(jsonObj, "toUserNickname");// 被提问的用户
	            String senderName = "";
	            JSONObject sender = jsonObj.optJSONObject("sender");
	            if(sender != null) {
	            	senderName = Tools.optStringSafe(sender, "nickname");
	            }
	            String time = Tools.formatHourMinute(ts);
	            String msg = Tools.optStringSafe(jsonObj, "msg");
	            if (rep) { // 回复
	                // The question text defaults to selectUserQuestion but is replaced by the
	                // content of the first stored entry with the same id. A reply with no text
	                // from either source is dropped.
	                String content = Tools.optStringSafe(jsonObj, "selectUserQuestion");// 问题内容
	                for (QuestionBean questionBean : questionItems) {
	                    if (questionBean.getTitle().equals(id)) {
	                        content = questionBean.getContent();
	                        break;
	                    }
	                }
	                if (!TextUtils.isEmpty(content)) {
	                    questionItems.add(new QuestionBean.ReplyItem(id, content, msg, time, senderName));
	                }
	                return;
	            }
	            // An answered question flags every matching QuestionItem as solved. If none
	            // matches, a solved item is added, shown under toUserName when present and
	            // otherwise under the sender's nickname. A hasPassed of false adds nothing.
	            if (pass) { // 已回复
	                boolean isContainQsId = false;
	                for (QuestionBean questionBean : questionItems) {
	                    if (questionBean instanceof QuestionBean.QuestionItem && questionBean.getTitle().equals(id)) {
	                        ((QuestionBean.QuestionItem) questionBean).setSolved(true);
	                        isContainQsId = true;
	                    }
	                }
	                if (!isContainQsId) {
	                    if (TextUtils.isEmpty(toUserName)) {
	                        questionItems.add(new QuestionBean.QuestionItem(id, msg, senderName, time, true));
	                    }else{
	                        questionItems.add(new QuestionBean.QuestionItem(id, msg, toUserName, time, true));
	                    }
	                    
	                }
	            }
            }
        }
	}
}
