/*
 * Observer registry keyed by integer notification id: objects are registered per id, and
 * postNotification calls didReceivedNotification on each one registered for that id. All access
 * locks the observers map. While a broadcast runs, animationInProgress is true, so add and remove
 * calls are recorded in pendingChanges instead of changing the lists being iterated. They are
 * replayed in order when the outermost broadcast ends.
 */
package com.ralvovo.manage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/*****************************************
 * 通知管理器
 *****************************************/
public class NoticeManager {

    public static volatile NoticeManager instance = null;
    public final HashMap<Integer, ArrayList<Object>> observers = new HashMap<>();
    public final HashMap<String, Object> mapVal = new HashMap<String, Object>();
    /** Add and remove calls deferred during a broadcast, kept in call order: {observer, id or null for all, add}. */
    private final ArrayList<Object[]> pendingChanges = new ArrayList<>();
    public boolean animationInProgress = false;

    /**
     * 获取单例
     *
     * @return NoticeManager
     */
    public static NoticeManager getInstance() {
        // Double-checked locking on a volatile field; the local copy means the fast path reads
        // that field once.
        NoticeManager localInstance = instance;
        if (localInstance == null) {
            synchronized (NoticeManager.class) {
                localInstance = instance;
                if (localInstance == null) instance = localInstance = new NoticeManager();
            }
        }
        return localInstance;
    }

    /**清除静态内存缓存**/
    public void release(){
        // Only drops the static reference; the next getInstance builds a fresh, empty manager,
        // while holders of the old one keep its observers.
        if(instance != null){
            instance = null;
        }
    }

    /**
     * 接口方法
     */
    public interface NotificationCenterDelegate {
        void didReceivedNotification(int id, Object... args);//args:参数
    }


    /**
     * 移除一个通知观察者
     *
     * @param observer 观察者
     * @param id       通知ID
     */
    public void removeObserver(Object observer, int id) {
        synchronized (observers) {
            if (animationInProgress) {
                // Deferred changes are kept in call order and applied after the broadcast.
                pendingChanges.add(new Object[]{observer, id, false});
                return;
            }
            // An id whose list becomes empty is removed from the map.
            ArrayList<Object> objects = observers.get(id);
            if (objects != null) {
                objects.remove(observer);
                if (objects.size() == 0) {
                    observers.remove(id);
                }
            }
        }
    }

    /**
     * 发送一个广播通知
     *
     * @param id   通知ID
     * @param args 参数
     */
    public void postNotification(int id, Object... args) {
        synchronized (observers) {
            // A delegate that posts again runs on the same thread and re-enters this lock. Only
            // the outermost call clears the flag and replays, so nested broadcasts never apply
            // changes mid-iteration.
            boolean outermost = !animationInProgress;
            animationInProgress = true;
            try {
                ArrayList<Object> objects = observers.get(id);
                if (objects != null) {
                    // Each registered object must implement NotificationCenterDelegate, or the
                    // cast throws ClassCastException.
                    for (Object obj : objects) {
                        ((NotificationCenterDelegate) obj).didReceivedNotification(id, args);
                    }
                }
            } finally {
                if (outermost) {
                    // Cleared before replaying so the replayed add and remove calls apply directly
                    // instead of being queued again.
                    animationInProgress = false;
                    //广播期间延迟的增删操作在此补做
                    for (int a = 0; a < pendingChanges.size(); a++) {
                        Object[] change = pendingChanges.get(a);
                        // A null id marks a removeFromAllObservers entry; otherwise the boolean
                        // selects add or remove.
                        if (change[1] == null) {
                            removeFromAllObservers(change[0]);
                        } else if ((Boolean) change[2]) {
                            addObserver(change[0], (Integer) change[1]);
                        } else {
                            removeObserver(change[0], (Integer) change[1]);
                        }
                    }
                    pendingChanges.clear();
                }
            }
        }
    }

    /**
     * 添加一个列表通知观察者
     *
     * @param observer 观察者
     * @param ids      通知ID列表（数组类型）
     */
    public void addObservers(Object observer, int[] ids) {
        synchronized (observers) {
            // Null or empty ids register nothing; during a broadcast each id is deferred as its
            // own entry.
            if (ids == null || ids.length <= 0) return;
            for (int id : ids) {
                if (animationInProgress) {
                    pendingChanges.add(new Object[]{observer, id, true});
                    continue;
                }
                ArrayList<Object> objects = observers.get(id);
                if (objects == null) {
                    observers.put(id, objects = new ArrayList<Object>());
                }
                if (objects.contains(observer)) continue;
                objects.add(observer);
            }
        }
    }

    /**
     * 添加一个通知观察者
     *
     * @param observer 观察者
     * @param id       通知ID
     */
    public void addObserver(Object observer, int id) {
        synchronized (observers) {
            if (animationInProgress) {
                pendingChanges.add(new Object[]{observer, id, true});
                return;
            }
            ArrayList<Object> objects = observers.get(id);
            if (objects == null) {
                observers.put(id, objects = new ArrayList<Object>());
            }
            // Registering the same observer twice for one id has no effect.
            if (objects.contains(observer)) return;
            objects.add(observer);
        }
    }

    /**
     * 删除所有的通知观察者
     *
     * @param observer 观察者
     */
    public void removeFromAllObservers(Object observer) {
        synchronized (observers) {
            if (animationInProgress) {
                pendingChanges.add(new Object[]{observer, null, false});
                return;
            }
            // Lists emptied here stay in the map, unlike in removeObserver, which drops the id.
            for (Map.Entry<Integer, ArrayList<Object>> entry : observers.entrySet()) {
                entry.getValue().remove(observer);
            }
        }
    }

}
