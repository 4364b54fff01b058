/*
 * Shows the lessons for one date and lets the user enter a lesson's live room. On creation it
 * reads the date from the intent and registers itself for the room client's join results and room
 * events. It then posts a signed request for that date's lessons, which either fills the adapter
 * or shows a placeholder. Tapping a row opens its details screen. Tapping a row's enter button
 * posts a signed classroom request; the returned urlParam feeds a room-type check, which fills the
 * shared params map and calls RoomClient join. Join results come back through callBack, which
 * shows a dialog for each code or asks for a password and joins again with the same params.
 */
package com.beltemex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardavex.whiteboardsdk.net.MainThreadUtils;
import com.gardavex.whiteboardsdk.net.OkHttpUtil;
import com.gardavex.whiteboardsdk.utils.SignUtils;
import com.daldatia.common.BuildVars;
import com.daldatia.common.RoomVariable;
import com.daldatia.dialog.CHDialogOfLogin;
import com.daldatia.dialog.CHInputPwdDialog;
import com.daldatia.interfaces.JoinRoomCallBack;
import com.daldatia.interfaces.RoomNotify;
import com.daldatia.manage.RoomClient;
import com.daldatia.view.CHLoading;
import com.daldatia.view.barview.TitleBar;
import com.quabetra.manage.BaseDialog;
import com.quabetra.utils.Tools;
import com.quabetra.utils.toast.ToastUtils;
import com.beltemex.Config;
import com.beltemex.LoginReady;
import com.beltemex.R;
import com.beltemex.adapter.ClassListAdapter;
import com.beltemex.base.BaseActivity;
import com.beltemex.bean.ClassListBean;
import com.beltemex.utils.AppManager;
import com.ralvovo.bean.RoomInfo;
import com.ralvovo.utils.KeyboardUtils;
import com.ralvovo.utils.NetUtils;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves both as the JoinRoomCallBack target (callBack) and as the RoomNotify target (kick-out and
 * class begin/dismiss events). Both registrations are made in initData and cleared in onDestroy.
 */
public class ClassListActivity extends BaseActivity implements JoinRoomCallBack, RoomNotify {

    private TitleBar titleBar;
    private ImageView placeholderImage;
    private TextView placeholderText;
    private RecyclerView recyclerView;
    private ImageView refreshButton;
    private FrameLayout loadingFrame;
    private CHLoading loading;

    /**
     * The same list object is handed to the adapter when it is built and passed again to
     * updateItems after each load, so clearing and refilling it changes the rows the adapter
     * shows.
     */
    private List<ClassListBean> classList = new ArrayList<>();
    private ClassListAdapter adapter;
    /**
     * Comes from the "data" intent extra. It is sent as the date field of the lesson query,
     * forwarded to the details screen under "date", and parsed with the yyyy-MM-dd pattern to
     * build the title.
     */
    private String date;
    /**
     * Counts consecutive network failures of the room-type check. It is reset to zero after the
     * third failure and after any response whose result is not 4007.
     */
    private int retryCount;
    /**
     * The enter button of the most recently tapped row. Until a row's enter button is tapped it is
     * null, and setLoadingState then does nothing.
     */
    private TextView refreshView;
    /**
     * The urlParam "ts" value multiplied by 1000, stored each time a classroom request succeeds.
     */
    private long timestamp;

    /**
     * Join parameters shared between methods. getRoomType clears and rebuilds them for every
     * check, and showPasswordDialog adds a password to whatever the last check left before joining
     * again.
     */
    private HashMap<String, Object> params = new HashMap<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_list);
        initView();
        initData();
    }

    private void initView() {
        titleBar = findViewById(R.id.title_bar);
        placeholderImage = findViewById(R.id.class_list_placeholder);
        placeholderText = findViewById(R.id.class_list_tv_placeholder);
        recyclerView = findViewById(R.id.recyclerview);
        loadingFrame = findViewById(R.id.frame_loading);
        loading = findViewById(R.id.loading);
    }

    private void initData() {
        date = getIntent().getStringExtra("data");
        // From here on the login helper and the room client report join results and room events to
        // this screen until onDestroy clears them.
        LoginReady.getInstance().init(this, this);
        RoomClient.getInstance().setCallbacks(this, this);
        applyImmersiveBar(titleBar);
        initTitleBar();

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL,
                false);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new ClassListAdapter(this, classList);
        recyclerView.setAdapter(adapter);
        // Two click paths per row: the row itself opens details, and its enter button starts the
        // classroom, room-type and join chain.
        adapter.setListener(new ClassListAdapter.OnClassListListener() {
            @Override
            public void onItemClick(int position) {
                // The bean goes into the intent as an extra, which requires ClassListBean to be
                // Serializable or Parcelable.
                Intent intent = new Intent(ClassListActivity.this, ClassDetailsActivity.class);
                intent.putExtra("data", classList.get(position));
                intent.putExtra("date", date);
                startActivity(intent);
            }

            @Override
            public void onEnterClick(TextView view, int position, ClassListBean bean) {
                // The button is remembered so setLoadingState can dim and disable exactly this
                // view while the join is in progress.
                refreshView = view;
                enterClassroom(position, bean);
            }
        });
        loadClassList();
    }

    /**
     * Checks the room type for the serial in urlParam, then completes params and calls join. On
     * any failure the button and overlay are re-enabled and a toast or dialog explains why.
     */
    public void getRoomType(final JSONObject object) {
        // The offline branch re-enables the button because enterClassroom disabled it before this
        // check started.
        if (NetUtils.isNetworkDisconnected(this)) {
            setLoadingState(true);
            ToastUtils.showToast(this, this.getResources().getString(R.string.unable_connect_network));
            return;
        }
        final String roomSerial = object.optString("serial");
        final String password = object.optString("userpassword");
        params.clear();
        params.put("serial", roomSerial);
        params.put("nickname", object.optString("username"));
        // The user id joins the user type and uid with an underscore; for example, type 2 and uid
        // 15 give "2_15".
        params.put("userid", Config.getUserType(this) + "_" + Config.getUid(this));
        params.put("port", 443);
        params.put("host", BuildVars.getApiHost());
        // The check URL uses the same fixed port 443 that is put into params for the join.
        String url = BuildVars.protocol + BuildVars.getApiHost() + ":" + 443 + "/ClientAPI/checkroomtype";
        Map<String, String> formMap = new HashMap<>();
        formMap.put("serial", roomSerial);
        // Only the serial is posted here. The name, user type and password from urlParam are used
        // locally to build params.
        OkHttpUtil.getInstance().enqueuePostForm(url, formMap, new OkHttpUtil.ResponseCallBack() {
            @Override
            public void onFailure(Call call, final IOException e) {
                MainThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // retry the room type check up to three times before giving up
                        retryCount++;
                        // Example trace: the first failure sets the count to 1 and retries with
                        // the same urlParam, and the second sets it to 2 and retries again. The
                        // third sets it to 3, which shows the dialog and resets the count, so
                        // three requests are made before the user sees an error.
                        if (retryCount < 3) {
                            getRoomType(object);
                        } else {
                            setLoadingState(true);
                            retryCount = 0;
                            CHDialogOfLogin dialog = new CHDialogOfLogin(ClassListActivity.this);
                            dialog.setTitle(getString(R.string.roomtype_3)).show();
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) {
                MainThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.e("@@@", "getRoomType success: " + response);
                        JSONObject jsonObject = Tools.parseJsonResponse(response);
                        if (jsonObject == null) {
                            ToastUtils.showToast(ClassListActivity.this, "getRoomType:  no response");
                            setLoadingState(true);
                            return;
                        }
                        int result = jsonObject.optInt("result");
                        // Result 4007 is checked before the retry counter is reset. It gets its
                        // own dialog and never reaches join.
                        if (result == 4007) {
                            setLoadingState(true);
                            CHDialogOfLogin dialog = new CHDialogOfLogin(ClassListActivity.this);
                            dialog.setTitle(getString(R.string.roomtype_4007)).show();
                            return;
                        }
                        retryCount = 0;
                        // Any other non-zero result is shown as a raw code in a toast, and the
                        // button is released.
                        if (result != 0) {
                            ToastUtils.showToast(ClassListActivity.this, "getRoomType: " + result);
                            setLoadingState(true);
                            return;
                        }
                        JSONObject dataObj = jsonObject.optJSONObject("data");
                        if (dataObj == null) {
                            ToastUtils.showToast(ClassListActivity.this, "getRoomType: " + result + " no data");
                            setLoadingState(true);
                            return;
                        }
                        int roomType = dataObj.optInt("roomtype");
                        int needPwd = dataObj.optInt("needpwd");
                        // Room type 4 fixes the role at 2 and sends the password only when
                        // urlParam carried a non-empty one. Other types use urlParam's usertype as
                        // the role and send the password only when needpwd is 1; otherwise the key
                        // is removed.
                        if (roomType == 4) {
                            params.put("userrole", 2);
                            if (!TextUtils.isEmpty(password))
                                params.put("password", password);
                        } else {
                            params.put("userrole", object.optString("usertype"));
                            if (needPwd == 1) {
                                params.put("password", password);
                            } else {
                                params.remove("password");
                            }
                        }
                        RoomInfo.getInstance().setRoomType(roomType);
                        // The outcome of join arrives later through callBack. Until then the
                        // overlay set by enterClassroom stays up.
                        RoomClient.getInstance().join(ClassListActivity.this, params);
                    }
                });
            }
        });
    }

    /**
     * Posts the signed lesson query for date and rebuilds classList from the reply. This path
     * never touches the loading overlay; network and server errors only produce toasts.
     */
    private void loadClassList() {
        if (NetUtils.isNetworkDisconnected(this)) {
            ToastUtils.showToast(this, this.getResources().getString(R.string.unable_connect_network));
            return;
        }
        // This map only feeds the signature and keeps the values' own types. formMap below carries
        // the same fields as strings for the request body, so a field added to one belongs in the
        // other too.
        HashMap<String, Object> map = new HashMap<>();
        map.put("date", date);
        // User type 2 queries by teacherid and uses the teacher lessons URL; every other type
        // queries by studentid and uses the student URL.
        if (Config.getUserType(this) == 2)
            map.put("teacherid", Config.getUid(this));
        else
            map.put("studentid", Config.getUid(this));
        // Only page 1 is requested, so the list holds whatever the server returns for the first
        // page.
        map.put("pagenum", 1);
        // The current time in milliseconds goes into both the signature and the starttime header,
        // so both must use this same string.
        String starttime = String.valueOf(System.currentTimeMillis());
        String sign = SignUtils.getSign(map, Config.getKey(this), starttime, Config.getToken(this));
        String url = null;
        if (Config.getUserType(this) == 2) {
            url = Config.getTeacherLessonsByDateUrl(this);
        } else {
            url = Config.getStudentLessonsByDateUrl(this);
        }
        Map<String, String> formMap = new HashMap<>();
        formMap.put("date", date);
        if (Config.getUserType(this) == 2)
            formMap.put("teacherid", String.valueOf(Config.getUid(this)));
        else
            formMap.put("studentid", String.valueOf(Config.getUid(this)));
        formMap.put("pagenum", String.valueOf(1));

        // The signature, its start time and the stored token travel as headers, not as form
        // fields.
        Map<String, String> headers = new HashMap<>();
        headers.put("sign", sign);
        headers.put("starttime", starttime);
        headers.put("token", Config.getToken(this));

        OkHttpUtil.getInstance().enqueuePostFormWithHeaders(url, formMap, headers, new OkHttpUtil.ResponseCallBack() {
            @Override
            public void onFailure(Call call, final IOException e) {
                MainThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast(ClassListActivity.this, "getClassListData error: " + e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) {
                MainThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject jsonObject = Tools.parseJsonResponse(response);
                        if (jsonObject == null) {
                            ToastUtils.showToast(ClassListActivity.this, "getClassListData:  no response");
                            return;
                        }
                        int code = jsonObject.optInt("code");
                        String info = jsonObject.optString("info");
                        // Code -40666 shows the kick-out message and finishes every activity
                        // tracked by AppManager.
                        if (code == -40666) {
                            ToastUtils.showToast(ClassListActivity.this, ClassListActivity.this.getString(R.string.kickout));
                            AppManager.getInstance().finishAllActivity();
                            return;
                        }
                        if (code != 0) {
                            ToastUtils.showToast(ClassListActivity.this, "getClassListData: " + code + " _ " + info);
                            return;
                        }
                        JSONObject dataObj = jsonObject.optJSONObject("data");
                        // A missing data object, a missing array or an empty array all show the
                        // placeholder. classList is not cleared in these cases, so the adapter
                        // keeps its previous rows while the list is hidden.
                        if (dataObj == null) {
                            updatePlaceholderVisibility(true);
                            return;
                        }
                        JSONArray dataArr = dataObj.optJSONArray("data");
                        if (dataArr == null) {
                            updatePlaceholderVisibility(true);
                            return;
                        }
                        if (dataArr.length() == 0) {
                            updatePlaceholderVisibility(true);
                            return;
                        }
                        updatePlaceholderVisibility(false);
                        // The list is cleared only after a non-empty array has arrived, then
                        // rebuilt in array order with one entry per element.
                        classList.clear();
                        for (int i = 0; i < dataArr.length(); i++) {
                            ClassListBean classListBean = null;
                            JSONObject jsonObject1 = dataArr.optJSONObject(i);
                            if (jsonObject1 != null) {
                                int orgId, curriculumId, schedulingId, type, teacherId, toTeachId;
                                int periodSort, lessonsId, buttonStatus, id, status, classStatus, sum;
                                String gradeName, startTime, endTime, signInTime, timeKey, courseName;
                                String periodName, classHour, imageUrl, generalize, teacherName, organName;
                                String hoursLong, statusInfo, nickName, courseImage;
                                // Every field is read with optInt or optString, so a missing key
                                // becomes 0 or an empty string instead of throwing.
                                orgId = jsonObject1.optInt("organid");
                                curriculumId = jsonObject1.optInt("curriculumid");
                                gradeName = jsonObject1.optString("gradename");
                                startTime = jsonObject1.optString("starttime");
                                endTime = jsonObject1.optString("endtime");
                                schedulingId = jsonObject1.optInt("schedulingid");
                                signInTime = jsonObject1.optString("intime");
                                timeKey = jsonObject1.optString("timekey");
                                courseName = jsonObject1.optString("coursename");
                                type = jsonObject1.optInt("type");
                                teacherId = jsonObject1.optInt("teacherid");
                                toTeachId = jsonObject1.optInt("toteachid");
                                periodName = jsonObject1.optString("periodname");
                                periodSort = jsonObject1.optInt("periodsort");
                                classHour = jsonObject1.optString("classhour");
                                lessonsId = jsonObject1.optInt("lessonsid");
                                imageUrl = jsonObject1.optString("imageurl");
                                generalize = jsonObject1.optString("generalize");
                                teacherName = jsonObject1.optString("teachername");
                                buttonStatus = jsonObject1.optInt("buttonstatus");
                                organName = jsonObject1.optString("organname");
                                id = jsonObject1.optInt("id");
                                status = jsonObject1.optInt("status");
                                hoursLong = jsonObject1.optString("hourslong");
                                classStatus = jsonObject1.optInt("classstatus");
                                statusInfo = jsonObject1.optString("statusinfo");
                                sum = jsonObject1.optInt("sum");
                                nickName = jsonObject1.optString("nickname");
                                courseImage = jsonObject1.optString("courseimage");
                                // User type 2 uses the shorter constructor, which keeps id,
                                // status, class status, sum and nickname. Other types use the
                                // constructor with organization, grade, sign-in and button-status
                                // fields. enterClassroom later reads getId for type 2 and getLevel
                                // otherwise.
                                if (Config.getUserType(ClassListActivity.this) == 2)
                                    classListBean = new ClassListBean(id, schedulingId, lessonsId,
                                            status, courseName, type, teacherId, startTime, hoursLong, periodName,
                                            periodSort, curriculumId, endTime, classStatus, statusInfo, sum, nickName, courseImage);
                                else
                                    classListBean = new ClassListBean(orgId, curriculumId, gradeName, startTime, endTime,
                                            schedulingId, signInTime, timeKey, courseName, type, teacherId, toTeachId, periodName,
                                            periodSort, classHour, lessonsId, imageUrl, generalize, teacherName, buttonStatus, organName);
                            }
                            classList.add(classListBean);
                        }
                        // The adapter is given the rebuilt list, which is the same object it
                        // already holds.
                        adapter.updateItems(classList);
                    }
                });
            }
        });
    }

    /**
     * Requests the classroom entry data for one lesson and, on success, passes its urlParam on to
     * the room-type check.
     */
    private void enterClassroom(final int position, final ClassListBean bean) {
        if (NetUtils.isNetworkDisconnected(this)) {
            ToastUtils.showToast(this, this.getResources().getString(R.string.unable_connect_network));
            return;
        }
        // The button is disabled and the overlay shown first. Every failure branch below reverses
        // this with setLoadingState(true); on success it stays set until callBack, the room-type
        // checks or onStop release it.
        setLoadingState(false);
        final int toTeachId;
        // The lesson key depends on user type: getId for type 2, getLevel otherwise, matching the
        // constructor chosen in loadClassList.
        if (Config.getUserType(this) == 2) {
            toTeachId = bean.getId();
        } else {
            toTeachId = bean.getLevel();
        }
        HashMap<String, Object> map = new HashMap<>();
        map.put("toteachid", toTeachId);
        String url = null;
        if (Config.getUserType(this) == 2) {
            url = Config.getTeacherClassroomUrl(this);
        } else {
            url = Config.getStudentClassroomUrl(this);
        }
        // Signed the same way as loadClassList, but the signature covers only toteachid.
        String starttime = String.valueOf(System.currentTimeMillis());
        String sign = SignUtils.getSign(map, Config.getKey(this), starttime, Config.getToken(this));
        Map<String, String> formMap = new HashMap<>();
        formMap.put("toteachid", String.valueOf(toTeachId));

        Map<String, String> headers = new HashMap<>();
        headers.put("sign", sign);
        headers.put("starttime", starttime);
        headers.put("token", Config.getToken(this));

        OkHttpUtil.getInstance().enqueuePostFormWithHeaders(url, formMap, headers, new OkHttpUtil.ResponseCallBack() {
            @Override
            public void onFailure(Call call, final IOException e) {
                MainThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast(ClassListActivity.this, "intoClassroom: failure: " + e.getMessage());
                        setLoadingState(true);
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) {
                MainThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject jsonObject = Tools.parseJsonResponse(response);
                        if (jsonObject == null) {
                            ToastUtils.showToast(ClassListActivity.this, "intoClassroom:  no response");
                            setLoadingState(true);
                            return;
                        }
                        int code = jsonObject.optInt("code");
                        String info = jsonObject.optString("info");
                        // Known codes each show a localized message: -40666 also finishes all
                        // activities, while -60016, 23001 and -1 only release the button. Any
                        // other non-zero code shows the raw code and info.
                        if (code == -40666) {
                            setLoadingState(true);
                            ToastUtils.showToast(ClassListActivity.this, ClassListActivity.this.getString(R.string.kickout));
                            AppManager.getInstance().finishAllActivity();
                            return;
                        }
                        if (code == -60016) {
                            setLoadingState(true);
                            ToastUtils.showToast(ClassListActivity.this, ClassListActivity.this.getString(R.string.wait_teacher));
                            return;
                        }
                        if (code == 23001) {
                            setLoadingState(true);
                            ToastUtils.showToast(ClassListActivity.this, ClassListActivity.this.getString(R.string.sys_busy));
                            return;
                        }
                        if (code == -1) {
                            setLoadingState(true);
                            ToastUtils.showToast(ClassListActivity.this, ClassListActivity.this.getString(R.string.tip_after_meg));
                            return;
                        }
                        if (code != 0) {
                            setLoadingState(true);
                            ToastUtils.showToast(ClassListActivity.this, "intoClassroom: " + code + " _ " + info);
                            return;
                        }
                        JSONObject dataObj = jsonObject.optJSONObject("data");
                        if (dataObj == null) {
                            ToastUtils.showToast(ClassListActivity.this, "intoClassroom: " + code + " no data");
                            setLoadingState(true);
                            return;
                        }
                        // urlParam is the object getRoomType reads serial, userpassword, username
                        // and usertype from.
                        JSONObject urlParam = dataObj.optJSONObject("urlParam");
                        if (urlParam == null) {
                            ToastUtils.showToast(ClassListActivity.this, "intoClassroom: " + code + " no urlParam");
                            setLoadingState(true);
                            return;
                        }
                        // For example, a "ts" of 60 is stored as 60000; a missing "ts" stores 0.
                        timestamp = urlParam.optLong("ts") * 1000;
                        joinClass(urlParam, position, bean);
                    }
                });
            }
        });
    }

    /**
     * Hands urlParam to getRoomType, which runs the room-type check and then the join.
     */
    private void joinClass(JSONObject object, int position, ClassListBean bean) {
        getRoomType(object);
    }

    @Override
    public void callBack(int responseCode) {
        setLoadingState(true);
        KeyboardUtils.hideKeyboardForActivity(this);
        // The value -1 means no dialog. Code 4110 keeps it because it opens the password dialog
        // instead; codes not listed keep it too and show nothing.
        int stringId = -1;
        switch (responseCode) {
            // Codes 104 and 4999 share one message.
            case 104:
            case 4999:
                stringId = R.string.error_104;
                break;
            case 900:
                stringId = R.string.error_900;
                break;
            case 3001:
                stringId = R.string.error_3001;
                break;
            case 3002:
                stringId = R.string.error_3002;
                break;
            case 3003:
                stringId = R.string.error_3003;
                break;
            case 4001:
                stringId = R.string.error_4001;
                break;
            case 4007:
                stringId = R.string.error_4007;
                break;
            case 4008:
                stringId = R.string.error_4008;
                break;
            case 4110:
                // the room requires a password
                showPasswordDialog();
                break;
            case 4012:
                stringId = R.string.error_4012;
                break;
            case 4111:
                stringId = R.string.error_4111;
                break;
            case 4112:
                stringId = R.string.error_4112;
                break;
            case 4109:
                stringId = R.string.error_4109;
                break;
            case -1:
                stringId = R.string.error__1;
                break;
        }
        // Only a code that matched a message reaches the login-style dialog.
        if (stringId != -1) {
            showLoginDialog(this.getString(stringId));
        }
    }

    @Override
    public void onKickOut(final int responseCode) {
        ClassListActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (responseCode == RoomVariable.connectState) {
                    ToastUtils.showToastWithDuration(ClassListActivity.this, ClassListActivity.this.getString(R.string.kick_out_tip), 1);
                }
                if (responseCode == RoomVariable.mode) {
                    ToastUtils.showToastWithDuration(ClassListActivity.this, ClassListActivity.this.getString(R.string.chairman_kick_out), 1);
                }
            }
        });
    }

    @Override
    public void onClassBegin(final int user) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String message = null;
                if (user == 3)
                    message = getString(R.string.class_started);
                else if (user == 4)
                    message = getString(R.string.live_started);
                if (!TextUtils.isEmpty(message))
                    ToastUtils.showToastWithDuration(ClassListActivity.this, message, 1);
            }
        });
    }

    @Override
    public void onClassDismiss(final int user) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String message = null;
                if (user == 3)
                    message = getString(R.string.class_closeed);
                else if (user == 4)
                    message = getString(R.string.live_closeed);
                if (!TextUtils.isEmpty(message))
                    ToastUtils.showToastWithDuration(ClassListActivity.this, message, 1);
            }
        });
    }

    /**
     * Builds the title from date in a locale-dependent form and adds the back and refresh actions.
     */
    private void initTitleBar() {
        String language = getResources().getConfiguration().locale.getLanguage();
        String str = getResources().getString(R.string.wx_calender);
        String strDate = null;
        // An empty date is not parsed, and a parse failure is only logged. In both cases d stays
        // null and the title falls back to the raw string.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date d = null;
        try {
            if (!TextUtils.isEmpty(date))
                d = formatter.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (d != null) {
            // English uses the abbreviated-month, day, year form. Every other language uses a
            // numeric year-month-day pattern with unit characters.
            if (language.equals("en")) {
                SimpleDateFormat fmt = new SimpleDateFormat("MMM dd, yyyy", Locale.ENGLISH);
                strDate = fmt.format(d);
            } else {
                SimpleDateFormat fmt = new SimpleDateFormat("yyyy年MM月dd日");
                strDate = fmt.format(d);
            }
        }
        // The title resource takes one argument, which is the formatted date, or the raw date when
        // formatting was not possible.
        titleBar.setTitle(String.format(str, strDate == null ? date : strDate));
        titleBar.setTitleColor(getResources().getColor(R.color.pub_grey));
        titleBar.setLeftImageResource(R.mipmap.icon_activity_back);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The refresh action simply reruns loadClassList with the same date.
        refreshButton = (ImageView) titleBar.addAction(new TitleBar.ImageAction(R.mipmap.icon_refresh) {
            @Override
            public void performAction(View view) {
                loadClassList();
            }
        });
    }

    /**
     * Asks for the room password in mode 3 and joins again with it. The dialog returns a JSON
     * string carrying "password"; if parsing fails the error is only logged and no join is made.
     */
    private void showPasswordDialog() {
        CHInputPwdDialog dialog = new CHInputPwdDialog(this);
        dialog.setMode(3);
        dialog.setDialogListener(new BaseDialog.OnCHDialogListener() {
            @Override
            public void onDialogResult(String dialogResultString) {
                try {
                    JSONObject jsonObject = new JSONObject(dialogResultString);
                    // Only the password key of the shared params is overwritten; serial, role and
                    // the other fields from the last check stay. The new join reports through
                    // callBack again, so a wrong password can bring back code 4110 and this
                    // dialog.
                    params.put("password", jsonObject.optString("password"));
                    RoomClient.getInstance().join(ClassListActivity.this, params);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        dialog.show();
    }

    private void showLoginDialog(String text) {
        CHDialogOfLogin chDialogOfLogin = new CHDialogOfLogin(this);
        chDialogOfLogin.setTitle(text).show();
    }

    /**
     * Passing true makes the tapped button clickable at full opacity and hides the overlay.
     * Passing false dims the button to 0.4, disables it and shows the overlay. If any of the three
     * views is null, nothing changes.
     */
    private void setLoadingState(boolean enable) {
        if (refreshView == null || loading == null || loadingFrame == null)
            return;
        if (enable) {
            refreshView.setClickable(true);
            refreshView.setAlpha(1f);
            loadingFrame.setVisibility(View.GONE);
            loading.hide();
        } else {
            refreshView.setClickable(false);
            refreshView.setAlpha(0.4f);
            loadingFrame.setVisibility(View.VISIBLE);
            loading.show();
        }
    }

    private void updatePlaceholderVisibility(boolean show) {
        // Either the list or the placeholder image and text are visible, never both.
        recyclerView.setVisibility(show ? View.GONE : View.VISIBLE);
        placeholderImage.setVisibility(show ? View.VISIBLE : View.GONE);
        placeholderText.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the callbacks registered in initData so the login helper and room client stop
        // calling into this screen.
        LoginReady.getInstance().clearCallBack();
        RoomClient.getInstance().clearCallbacks();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Releases the button and overlay so that leaving the screen in the middle of a join does
        // not leave them locked.
        setLoadingState(true);
    }
}
