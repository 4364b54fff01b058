/*
 * Keeps a list capped at a fixed length: when an add would go over the cap, the oldest entry is
 * dropped first. Before it is dropped, a matching head entry is also removed from the shared
 * RoomSession message lists.
 */
package com.daldatia.utils;

import gardavex.signal.bean.RoomUser;
import gardavex.signal.room.RoomInterface;

import com.daldatia.bean.MessageBean;
import com.daldatia.manage.RoomSession;

import java.util.ArrayList;

/**
 * Description: 定长列表，超出长度时移除最早的一条
 */
public class FixedLengthArrayList<T> extends ArrayList<T> {

    /**
     * The value -1, which the no-argument constructor leaves, means no cap; a negative value other
     * than -1 passed to the other constructor makes ArrayList throw.
     */
    public int maxLength = -1;

    public FixedLengthArrayList(int maxLength){
        super(maxLength);
        this.maxLength = maxLength;
    }

    public FixedLengthArrayList() {}

    @Override//列表添加内容
    public synchronized boolean add(T element) {
        // With a cap of 3 and three items, adding a fourth gives 4 > 3, so index 0 is evicted and
        // the size stays 3; only add(T) applies this cap, and the other inherited insert methods
        // do not.
        if(maxLength != -1 && size() + 1 > maxLength) {
            removeFirstFromSession();
            super.remove(0);
        }
        return super.add(element);
    }

    /**
     * This must run before super.remove(0) because it reads get(0). It removes sessionMessages[0]
     * only when the sender is a teacher, and it removes noticeMessages[0] only when that entry has
     * the same peer id.
     */
    public final synchronized void removeFirstFromSession(){
        T first = get(0);//取第一条
        if (first instanceof MessageBean.MessageItemForOthers){//是否属于他人聊天内容
            MessageBean.MessageItemForOthers firstMsg = (MessageBean.MessageItemForOthers) first;
            if(RoomSession.sessionMessages != null && RoomSession.sessionMessages.size() > 0){//是否有内容
                String oPeerId = firstMsg.getPeerId();
                RoomUser oUser = RoomInterface.getInstance().getUser(oPeerId);//获取用户
                if(oUser != null && oUser.role == RoomUser.ROLE_TYPE_TEACHER){//老师
                    RoomSession.sessionMessages.remove(0);
                }
            }
        } else if(first instanceof MessageBean.MessageItemForSelf){//是否属于自己的聊天内容
            MessageBean.MessageItemForSelf seledMsg = (MessageBean.MessageItemForSelf) first;
            if(RoomSession.noticeMessages != null && RoomSession.noticeMessages.size() > 0){
                String sPeer = seledMsg.getPeerId();
                MessageBean.MessageItemForSelf sRoomMessage = (MessageBean.MessageItemForSelf) RoomSession.noticeMessages.get(0);
                if(sRoomMessage != null && sPeer.equals(sRoomMessage.getPeerId())){
                    RoomSession.noticeMessages.remove(0);
                }
            }
        }
    }
}
