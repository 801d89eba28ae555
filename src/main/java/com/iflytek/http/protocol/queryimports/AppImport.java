/*
 * Picks the import entry to show for a given type and decides its popup style. getCurAppImport and
 * getCurAppImportNoDefault scan the appImports list held in MyApplication's import result. Each
 * returns the first entry of the requested type whose etime is still later than the current time.
 * When nothing matches, the first falls back to a built-in entry from getDefaultAppImport and the
 * second returns null. getPopWindowStyle reads popupstp and, in the random case, keeps the last
 * chosen style on MyApplication so that consecutive popups differ.
 */
package com.iflytek.http.protocol.queryimports;

import com.iflytek.common.utils.StringUtils;
import com.iflytek.ui.MyApplication;
import com.iflytek.common.utils.DateUtils;

import java.io.Serializable;
import java.util.List;
import java.util.Random;

public class AppImport implements Serializable {

    public String id;
    public String name;
    public String type; // 导量类型，取值见IMPORT_TYPE_*
    public String title;
    public String tips;
    public String qr;
    public String entranceimg;// 入口图片
    public String cancelbtn; //取消按钮上文字
    public String okbtn; // 确认按钮上的文字
    public String popupstp; // 弹窗样式

    public String url;
    /**
     * Compared against the current time in the yyyy-MM-dd HH:mm:ss format; a value that makes the
     * comparison throw causes the entry to be skipped.
     */
    public String etime;// 截止日期

    public String pgnm; // 包名

    public String popupsimg;

    /**
     * These are the values compared against type. The default entry gets popup text only for FIND,
     * VIP_CONTACT and CHECK_UPDATE, so the MORE and EDIT defaults leave title, tips and the button
     * labels null.
     */
    public static String IMPORT_TYPE_MORE = "1";

    public static String IMPORT_TYPE_EDIT = "2";

    public static String IMPORT_TYPE_FIND = "3";

    public static String IMPORT_TYPE_VIP_CONTACT = "4";

    public static String IMPORT_TYPE_CHECK_UPDATE = "5";

    // 取第一个同类型且未过期的导量，取不到则使用默认导量
    public static AppImport getCurAppImport(String type) {
        // type must be non-null, because each candidate is tested with type.equals(ai.type);
        // entries whose own type is null simply don't match.
        List<AppImport> appImports = MyApplication.getInstance()
                .getImportResult().appImports;
        AppImport appImport = null;
        if (appImports == null || appImports.size() == 0) {
            appImport = getDefaultAppImport(type);
            return appImport;
        }
        for (AppImport ai : appImports) {
            if (ai == null) {
                continue;
            }
            if (type.equals(ai.type)) {
                // An entry qualifies only if its etime is after now. An etime that makes isAfter
                // throw is treated like an expired entry, and the scan moves on to the next one.
                try {
                    String curTime = DateUtils.getNowFormatted();
                    boolean isAfte = DateUtils.isAfter(ai.etime, curTime,
                            "yyyy-MM-dd HH:mm:ss");
                    if (isAfte) {
                        appImport = ai;
                        return appImport;
                    }
                } catch (Exception e) {
                    appImport = null;
                }
            }
        }
        // No unexpired match, so fall back to the default. Every return path yields a non-null
        // entry, because null list elements are skipped.
        appImport = getDefaultAppImport(type);
        return appImport;
    }

    /**
     * Uses the same matching as getCurAppImport, but returns null instead of a default when the
     * list is empty or holds no unexpired entry of this type.
     */
    public static AppImport getCurAppImportNoDefault(String type) {
        List<AppImport> appImports = MyApplication.getInstance()
                .getImportResult().appImports;
        AppImport appImport = null;
        if (appImports == null || appImports.size() == 0) {
            return null;
        }
        for (AppImport ai : appImports) {
            if (ai == null) {
                continue;
            }
            if (type.equals(ai.type)) {
                try {
                    String curTime = DateUtils.getNowFormatted();
                    boolean isAfte = DateUtils.isAfter(ai.etime, curTime,
                            "yyyy-MM-dd HH:mm:ss");
                    if (isAfte) {
                        appImport = ai;
                        return appImport;
                    }
                } catch (Exception e) {
                    appImport = null;
                }
            }
        }
        return appImport;
    }

    /**
     * Builds a fresh entry on each call, tagged with the requested type and with popupstp "0", so
     * getPopWindowStyle picks a random style for it.
     */
    private static AppImport getDefaultAppImport(String type) {
        // 在每种导量都不存在的情况下，使用默认导量信息
        AppImport appImport = new AppImport();
        appImport.id = "1000";
        appImport.name = "默认导量";
        appImport.etime = "2099";
        appImport.type = type;

        if (IMPORT_TYPE_FIND.equals(type)) {
            String tips = "看得见的铃声；\n听得见的酷炫来电界面；\n24小时热门资源实时更新；\n快快来升级吧";
            tips = StringUtils.toHalfWidth(tips);
            appImport.title = "马上更新完整版";
            appImport.tips = tips;
            appImport.cancelbtn = "不想升级";
            appImport.okbtn = "立即升级";
        } else if (IMPORT_TYPE_VIP_CONTACT.equals(type)) {
            String tips = "为特别的他（她），\n设置专属的来电铃声；\n因为在乎，所以不同";
            tips = StringUtils.toHalfWidth(tips);
            appImport.title = "免费升级高级版";
            appImport.tips = tips;
            appImport.cancelbtn = "以后再说";
            appImport.okbtn = "马上体验";
        } else if (IMPORT_TYPE_CHECK_UPDATE.equals(type)) {
            String tips = "24小时500万热门资源实时更新；\n个性来电界面,与众不同；\n自制铃声，超乎想象；\n个性推荐，猜你想要";
            tips = StringUtils.toHalfWidth(tips);
            appImport.title = "升级完整版";
            appImport.tips = tips;
            appImport.cancelbtn = "再用用看";
            appImport.okbtn = "尝鲜体验";
        }
        appImport.pgnm = "com.iflytek.ringdiyclient";
        appImport.url = "http://downloads.example/client/3009/app.apk";
        appImport.popupstp = "0";
        return appImport;
    }

    /**
     * 获取弹窗的样式
     * 0时在1~3中随机取一个与上次不同的样式，1~3时直接使用该样式，其余情况为1
     */
    public int getPopWindowStyle() {
        // Stays 1 when popupstp is null or not one of "0" to "3".
        int style = 1;

        if ("0".equals(popupstp)) {
            int lastStyle = MyApplication.getInstance().lastPopWindowStyle;
            {
                // Redraws until the style differs from the last one. For example, if the last
                // style was 2 and the draw is 2, it draws again until 1 or 3 comes up. If
                // lastStyle is outside 1..3, the first draw is kept.
                style = getRandomStyle();
                while (lastStyle == style||style ==0) {
                    style = getRandomStyle();
                }
            }
            // Stored on the application object, so the next call, on any entry, avoids repeating
            // this style.
            MyApplication.getInstance().lastPopWindowStyle = style;
            return style;
        }if("1".equals(popupstp)){
            style=1;
        }if("2".equals(popupstp)){
            style=2;
        }if("3".equals(popupstp)){
            style=3;
        }
        return style;
    }

    private int getRandomStyle() {
        Random random = new Random();
        // nextInt(3) yields 0..2, so the result is 1..3.
        int style = random.nextInt(3) + 1;
        return style;
    }
}
