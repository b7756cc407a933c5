/*
 * Turns a call time string in yyyy-MM-dd HH:mm:ss form into the seconds elapsed since then. The
 * first overload measures against the device clock, the second against a server time string in the
 * same form. Both return 0 outside the window they accept.
 */
package com.ralsazo.yangche.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {
    // 根据计算时间差
    public static int getTimeInterval(String sCallTime) {

        int leaveSec = 0;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date callTimeDate = null;
            callTimeDate = sdf.parse(sCallTime);
            long call = callTimeDate.getTime();
            long dlong = System.currentTimeMillis();
            Date datenow = new Date(dlong);
            long sum = dlong - call;
            System.out.println("sum:" + sum);
            // Only a gap strictly between 0 and one hour counts. For example, 10:00:00 to 10:20:30
            // is 1230000 ms, which gives 1230. A gap of exactly one hour, a future call time or an
            // unparseable string all give 0.
            if (sum < 3600000 && sum > 0) {
                leaveSec = (int) (sum / 1000);
                System.out.println("呼叫时间和本地时间相差:" + sum / 1000 + "秒");
            } else {
                System.out.println("大于一个小时,时间重置为0. 小于0也重置为0,说明本地时间和服务器时间不一致");
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return leaveSec;
    }

    // 根据计算时间差
    public static int getTimeInterval(String sCallTime, String serverTimeNow) {

        int leaveSec = 0;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date callTimeDate = sdf.parse(sCallTime),
                    serverTimeNowDate = sdf.parse(serverTimeNow);
            long call = callTimeDate.getTime();
            // The server's time takes the place of System.currentTimeMillis, so the device clock
            // setting does not change the result.
            long dlong = serverTimeNowDate.getTime();
            long sum = dlong - call;
            System.out.println("sum:" + sum);
            if (sum < 3600000 && sum > 0) {
                leaveSec = (int) (sum / 1000);
                System.out.println("服务器当前时间和呼叫时间相差:" + sum / 1000 + "秒");
            } else {
                System.out.println("大于一个小时,时间重置为0. 小于0也重置为0,说明本地时间和服务器时间不一致");
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return leaveSec;
    }
}
