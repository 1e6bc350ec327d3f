/*
 * Builds each server call as a Task that POSTs to serverUrl plus a path, turns the JSON reply into
 * a CHBRsp, and arranges it on the shared TaskCenter. Login state lives in the volatile login
 * field, restored from CHBDatabase here, replaced by a successful login and cleared by logoutUser.
 * Calls that need login read the token when the task runs, not when it is arranged. request()
 * sends urlencoded forms and upload() sends multipart; both end in post(), which maps timeouts,
 * other I/O errors, HTTP statuses and unparsable JSON to error types.
 */
package com.calberen.chihuobangseller.client;

import android.content.Context;
import android.graphics.Bitmap;

import com.calberen.chihuobangseller.R;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONException;
import org.json.JSONObject;

import galvorix.magi.network.http.HttpProcessException;
import galvorix.magi.tasks.Task;
import galvorix.magi.tasks.TaskCenter;
import galvorix.magi.tasks.TaskHandle;
import galvorix.magi.tasks.TaskMonitor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Talks to the server at the server_url setting. Every request is a POST whose reply
 * {"code","str","data"} becomes a CHBRsp; failures reach onException as HttpProcessException.
 * Each arrange* method returns an un-triggered handle.
 */
public class CHBClient {
    /** Error types of HttpProcessException besides 1 (network), 2 (timeout) and -1 (silent). */
    public static final int BadRequest = 3;
    public static final int BadResponse = 4;
    public static final int RequestWithoutLogin = 5;
    public static final int Timeout = 2;

    private static final int NetworkError = 1;

    private final Context context;
    private final TaskCenter center;
    private final CHBDatabase db;
    private final String serverUrl;
    /** Null when nobody is logged in. */
    private volatile LoginState login;

    public CHBClient(Context context, TaskCenter center) {
        this.context = context;
        this.center = center;
        this.db = new CHBDatabase(context);
        this.serverUrl = context.getString(R.string.server_url);
        // Read once here; afterwards only arrangeLogin and logoutUser assign the field.
        this.login = db.restoreLogin();
    }

    public UserInfo getLoginUser() {
        // Read into a local once, so a logout on another thread between the check and the read
        // cannot cause a NullPointerException.
        LoginState ls = login;
        return ls == null ? null : ls.user;
    }

    public void logoutUser() {
        // Memory is cleared first, so token() fails at once even before the database update
        // finishes.
        login = null;
        db.updateLoginState(null);
    }

    public ImgFactory createImgFactory(int size) {
        return new ImgFactory(FinalBitmap.create(context));
    }

    /**
     * On code 1 the login and the shop's profile are stored before the receiver hears the reply.
     */
    public TaskHandle arrangeLogin(String phone, String password) {
        // Sent without a token, since none exists before logging in.
        final Task<CHBRsp> request = request("shop/login", false, "phone", phone, "password", password);
        return center.arrange(new Task<CHBRsp>() {
            @Override
            public CHBRsp execute(TaskMonitor monitor) throws Exception {
                // Runs the wrapped request inside this same task, so the caller holds one handle
                // and the receiver hears only after storage is done.
                CHBRsp rsp = request.execute(monitor);
                if (rsp.code() == CHBRsp.CodeSuccess) {
                    UserInfo user;
                    try {
                        // parseLoginState clears the payload, so the user is read first.
                        user = parseUser(((JSONObject) rsp.getExtra()).getJSONObject("user"));
                    } catch (Exception ex) {
                        // A success reply without a readable user makes the task throw instead of
                        // returning a success.
                        throw rsp.badResponseException(ex);
                    }
                    // The login state is parsed after the user, because the user is read from the
                    // payload before parseLoginState runs.
                    LoginState ls = rsp.parseLoginState();
                    ls.user = user;
                    db.updateUserInfo(user);
                    db.updateLoginState(ls);
                    // Assigned last, so requests see the new token only after both database
                    // writes.
                    login = ls;
                }
                return rsp;
            }
        });
    }

    public TaskHandle arrangeEditPassword(String oldPassword, String newPassword) {
        return center.arrange(request("shop/password", true,
                "old_password", oldPassword, "new_password", newPassword));
    }

    /**
     * Null arguments stay unchanged. On code 1 the stored profile takes the returned user.
     */
    public TaskHandle arrangeSetShopInfo(String shop_name, String province, String city, String area,
                                         String address, String lan, String lat, String contact,
                                         String contact_tel, String order_tel, String profile) {
        final Task<CHBRsp> request = request("shop/info", true,
                "shop_name", shop_name, "province", province, "city", city, "area", area,
                "address", address, "lan", lan, "lat", lat, "contact", contact,
                "contact_tel", contact_tel, "order_tel", order_tel, "profile", profile);
        return center.arrange(new Task<CHBRsp>() {
            @Override
            public CHBRsp execute(TaskMonitor monitor) throws Exception {
                // Captured before the request, so the returned user goes into the state that sent
                // it even if login changes meanwhile.
                LoginState ls = login;
                CHBRsp rsp = request.execute(monitor);
                if (rsp.code() == CHBRsp.CodeSuccess && ls != null) {
                    UserInfo user;
                    try {
                        // Here the data itself is the user object, while in the login reply it
                        // sits under "user".
                        user = parseUser((JSONObject) rsp.getExtra());
                    } catch (Exception ex) {
                        throw rsp.badResponseException(ex);
                    }
                    db.updateUserInfo(user);
                    ls.user = user;
                }
                return rsp;
            }
        });
    }

    public TaskHandle arrangeGetShopPhoto() {
        return center.arrange(request("shop/photo", true));
    }

    public TaskHandle arrangeGetShopCertification() {
        return center.arrange(request("shop/certification", true));
    }

    public TaskHandle arrangeFeedback(String content) {
        return center.arrange(request("feedback", true, "content", content));
    }

    public TaskHandle arrangeGetOnlineActTag() {
        return center.arrange(request("act/tags", false));
    }

    public TaskHandle arrangeGetActListByShop(int page, int rows) {
        // Sent as decimal strings after the token; page 2 with rows 10 gives page=2&rows=10.
        return center.arrange(request("act/list", true,
                "page", String.valueOf(page), "rows", String.valueOf(rows)));
    }

    public TaskHandle arrangePublishAct(ActInfo act) {
        return center.arrange(request("act/publish", true,
                "title", act.title, "tag", act.tag, "start_time", act.start_time,
                "end_time", act.end_time, "reg_time", act.reg_time, "compere", act.compere,
                "max_num", String.valueOf(act.max_num), "price", act.price, "address", act.address,
                "contact", act.contact, "phone", act.phone, "img", act.img, "intro", act.intro,
                "flow", act.flow));
    }

    public TaskHandle arrangeGetDishCategory() {
        return center.arrange(request("dish/categories", false));
    }

    public TaskHandle arrangeGetDish(String id) {
        return center.arrange(request("dish/get", false, "id", id));
    }

    public TaskHandle arrangeShopAddDish(String id) {
        return center.arrange(request("dish/select", true, "id", id));
    }

    public TaskHandle arrangeGetDishListByShop(int page, int rows) {
        return center.arrange(request("dish/mine", true,
                "page", String.valueOf(page), "rows", String.valueOf(rows)));
    }

    /**
     * sort is a dish category id, -1 for all; the other filters are sent only when non-null.
     */
    public TaskHandle arrangeShopGetDishList(int page, int rows, String keyword, String city, int sort,
                                             String min_price, String max_price, String order) {
        // sort is always sent, including -1, while null filters are left out.
        return center.arrange(request("dish/selectable", true,
                "page", String.valueOf(page), "rows", String.valueOf(rows), "keyword", keyword,
                "city", city, "sort", String.valueOf(sort), "min_price", min_price,
                "max_price", max_price, "order", order));
    }

    /**
     * Uploads the bitmap as a JPEG; the reply's path is read with CHBRsp.parsePath().
     */
    public TaskHandle arrangeUploadImg(Bitmap bitmap) {
        return center.arrange(upload("upload", new BitmapItem(bitmap)));
    }

    /**
     * A form POST of the non-null name/value pairs, with the stored token when needsLogin.
     */
    private Task<CHBRsp> request(final String path, final boolean needsLogin, final String... params) {
        return new Task<CHBRsp>() {
            @Override
            public CHBRsp execute(TaskMonitor monitor) throws Exception {
                StringBuilder body = new StringBuilder();
                if (needsLogin) {
                    // The token comes first in the body. When nobody is logged in, token() throws
                    // before any connection is opened.
                    appendParam(body, "token", token());
                }
                // params holds name/value pairs and must have an even length. For example ("id",
                // "7", "city", null) sends only id=7.
                for (int i = 0; i < params.length; i += 2) {
                    if (params[i + 1] != null) {
                        appendParam(body, params[i], params[i + 1]);
                    }
                }
                return post(path, "application/x-www-form-urlencoded; charset=UTF-8",
                        body.toString().getBytes("UTF-8"));
            }
        };
    }

    /**
     * A multipart POST of the form field token and the item as the file part "file".
     */
    private Task<CHBRsp> upload(final String path, final BitmapItem item) {
        return new Task<CHBRsp>() {
            @Override
            public CHBRsp execute(TaskMonitor monitor) throws Exception {
                // Read before the bitmap is written, so a logged-out upload fails without encoding
                // anything.
                String token = token();
                // The boundary changes with the clock on each call, and the same string opens
                // every part and closes the body.
                String boundary = "----CHBBoundary" + System.currentTimeMillis();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                try {
                    body.write(("--" + boundary + "\r\n"
                            + "Content-Disposition: form-data; name=\"token\"\r\n\r\n"
                            + token + "\r\n"
                            + "--" + boundary + "\r\n"
                            + "Content-Disposition: form-data; name=\"file\"; filename=\""
                            + item.getFileName() + "\"\r\n"
                            + "Content-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
                    // The item writes its own bytes between the file part's headers and the
                    // closing boundary.
                    item.writeBody(body, monitor);
                    // The trailing "--" after the boundary marks the end of the multipart body.
                    body.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
                } catch (IOException ex) {
                    // Write failures get the same NetworkError type as connection failures in
                    // post().
                    throw new HttpProcessException(ex, ex.getMessage(), NetworkError);
                }
                return post(path, "multipart/form-data; boundary=" + boundary, body.toByteArray());
            }
        };
    }

    private String token() throws HttpProcessException {
        LoginState ls = login;
        if (ls == null) {
            throw new HttpProcessException(null, "request without login", RequestWithoutLogin);
        }
        return ls.token;
    }

    /**
     * Pairs after the first are joined with '&'. For example, name "content" with value "a b&c"
     * appends content=a+b%26c.
     */
    private static void appendParam(StringBuilder body, String name, String value) throws IOException {
        if (body.length() > 0) {
            body.append('&');
        }
        body.append(URLEncoder.encode(name, "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
    }

    private CHBRsp post(String path, String contentType, byte[] body) throws HttpProcessException {
        String text;
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(serverUrl + path).openConnection();
            // Ten seconds to connect and twenty to read; going over either raises
            // SocketTimeoutException, which becomes the Timeout type.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(20000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", contentType);
            // Uses the exact body length, so the whole body must be built before this call; this
            // also sets Content-Length.
            conn.setFixedLengthStreamingMode(body.length);
            OutputStream os = conn.getOutputStream();
            os.write(body);
            os.close();

            int status = conn.getResponseCode();
            // 401 maps to RequestWithoutLogin. Any other status but 200, including other 2xx
            // codes, maps to BadRequest.
            if (status == HttpURLConnection.HTTP_UNAUTHORIZED) {
                throw new HttpProcessException(null, "HTTP " + status, RequestWithoutLogin);
            } else if (status != HttpURLConnection.HTTP_OK) {
                throw new HttpProcessException(null, "HTTP " + status, BadRequest);
            }
            InputStream is = conn.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = is.read(buf)) != -1) {
                bytes.write(buf, 0, n);
            }
            is.close();
            text = new String(bytes.toByteArray(), "UTF-8");
        } catch (SocketTimeoutException ex) {
            // This catch has to come before the IOException catch, because SocketTimeoutException
            // is a subclass of it.
            throw new HttpProcessException(ex, ex.getMessage(), Timeout);
        } catch (IOException ex) {
            throw new HttpProcessException(ex, ex.getMessage(), NetworkError);
        } finally {
            if (conn != null) {
                // Runs on every path, including the HttpProcessException thrown for a bad status.
                conn.disconnect();
            }
        }

        try {
            JSONObject jobj = new JSONObject(text);
            // opt gives null for a missing key and JSONObject.NULL for JSON null; both reach
            // CHBRsp as Java null.
            Object data = jobj.opt("data");
            // code is required, so a missing or non-numeric code becomes BadResponse. str falls
            // back to "" when absent.
            return new CHBRsp(jobj.getInt("code"), jobj.optString("str"),
                    data == JSONObject.NULL ? null : data);
        } catch (JSONException ex) {
            // The raw reply text becomes the exception's message.
            throw new HttpProcessException(ex, text, BadResponse);
        }
    }

    private static UserInfo parseUser(JSONObject jobj) throws JSONException {
        UserInfo user = new UserInfo();
        // id is required and throws when absent; the callers turn that into the response's
        // exception.
        user.id = jobj.getInt("id");
        user.login_phone = string(jobj, "login_phone");
        user.shop_name = string(jobj, "shop_name");
        user.province = string(jobj, "province");
        user.city = string(jobj, "city");
        user.area = string(jobj, "area");
        user.address = string(jobj, "address");
        user.lan = string(jobj, "lan");
        user.lat = string(jobj, "lat");
        user.contact = string(jobj, "contact");
        user.contact_tel = string(jobj, "contact_tel");
        user.order_tel = string(jobj, "order_tel");
        user.profile = string(jobj, "profile");
        user.province_name = string(jobj, "province_name");
        user.city_name = string(jobj, "city_name");
        user.area_name = string(jobj, "area_name");
        return user;
    }

    /** JSON null and a missing key both give null. */
    private static String string(JSONObject jobj, String key) {
        // isNull is true for a missing key or JSON null. optString converts other values to text,
        // so the number 12 gives "12".
        return jobj.isNull(key) ? null : jobj.optString(key);
    }
}
