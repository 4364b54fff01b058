/*
 * Reads a room description JSON object into public fields: room id, type, company id, chairman
 * control, video limit, stream size, frame rate and the group room flag.
 */
package gardavex.signal.bean;

import com.quabetra.utils.Tools;

import org.json.JSONObject;

public class RoomInfo {

    public String mRoomId;           //房间号
    /**
     * The constructor's optInt yields 0 for a missing key, so -1 remains only when the JSON itself
     * holds -1.
     */
    public int mRoomType = -1;       //房间类型
    public String mCompanyid;
    public String chairmancontrol;
    public int mMaxvideo;

    public int videowidth;
    public int videoheight;
    public int videoframerate; //帧率

    public String grouproom;        //该房间是否是组合课堂

    public RoomInfo(JSONObject info) {
        mRoomId = Tools.optStringSafe(info, "serial");
        mRoomType = info.optInt("roomtype");
        mCompanyid = Tools.optStringSafe(info, "companyid");
        chairmancontrol = Tools.optStringSafe(info, "chairmancontrol");
        mMaxvideo = info.optInt("maxvideo");
        // Type 3 takes its size only from auto_video.high, and if either object is missing, width
        // and height stay 0. Example: high with videowidth 1280 and videoheight 720 gives
        // 1280x720, and the top-level sizes are ignored.
        if (mRoomType == 3){
            JSONObject autoVideoJson = info.optJSONObject("auto_video");
            if (autoVideoJson != null) {
                JSONObject highJson = autoVideoJson.optJSONObject("high");
                if (highJson != null) {
                    videowidth = highJson.optInt("videowidth");
                    videoheight = highJson.optInt("videoheight");
                }
            }
        } else {
            videowidth = info.optInt("videowidth");
            videoheight = info.optInt("videoheight");
        }
        videoframerate = info.optInt("videoframerate");
        grouproom = Tools.optStringSafe(info, "grouproom");
    }
}
