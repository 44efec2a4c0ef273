/*
 * Reads and writes game settings as strings in SharedPreferences files chosen by the caller,
 * through a Context held from construction. saveCompleteGameInfo stores the fixed keys
 * areaCommonSupAppId, deviceCountryCode, deviceLanguage and area by calling saveGameInfo once per
 * key. getGameInfo reads any key back, and removeGameInfo and clearGameInfo delete one key or the
 * whole file. A separate boolean debug flag always lives in the "game_data" file, whatever file
 * name the string methods are given.
 */
package rsdk.webgame.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class DealGameInfo {

    //context
    private Context mContext;
    //日志的TAG
    private static String MultiAreaTag = "MultiArea-DealGameInfo";

    //注入context
    public DealGameInfo(Context context){
        // Every method opens its preferences through this Context, so it must stay valid for the
        // object's lifetime.
        this.mContext = context;
    }

    /*--储存游戏信息：
     *PerferenceName:设置储存信息的文件名
     *areaCommonSupAppId:参数1，储存 appId
     *deviceCountryCode:参数2，储存 国家码
     *deviceLanguage:参数3，储存 语言码
     *area:参数4，储存 area
     */
    public void saveCompleteGameInfo(String PerfenceName, String areaCommonSupAppId, String deviceCountryCode,String deviceLanguage,String area) {
        // Each of the four keys is committed on its own, so this makes four synchronous writes. If
        // one fails, the keys already written stay.
        Log.d(MultiAreaTag,"saveCompleteGameInfo invoked!" + "perfenceName is => " + PerfenceName);
        //储存游戏信息：参数1，储存 appId 的key获得要的value
        saveGameInfo(PerfenceName,"areaCommonSupAppId",areaCommonSupAppId);
        //储存游戏信息：参数2，储存 国家码 的key获得要的value
        saveGameInfo(PerfenceName,"deviceCountryCode",deviceCountryCode);
        //储存游戏信息：参数3，储存 语言码 的key获得要的value
        saveGameInfo(PerfenceName,"deviceLanguage",deviceLanguage);
        //储存游戏信息：参数4，储存 area 的key获得要的value
        saveGameInfo(PerfenceName,"area",area);
    }

    /*--储存游戏信息：
     *PerferenceName:设置储存信息的文件名
     *key:您所想设置的信息名称
     *value:您所想设置的，键名为key的值
     */
    public void saveGameInfo(String PerferenceName,String key,String value){
        Log.d(MultiAreaTag,"saveGameInfo invoked!");
        SharedPreferences mSharedPreferences = mContext.getSharedPreferences(PerferenceName,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor =  mSharedPreferences.edit();
        editor.putString(key,value);
        // commit writes to disk on the calling thread. Its boolean result is not checked, so the
        // log line below appears even if the write failed.
        editor.commit();
        Log.d(MultiAreaTag,"saveGameInfo succeed!---key:"+ key + "---value:" + value);
    }

    /*--获取游戏缓存信息--
     *PerferenceName:设置储存信息的文件名
     *key:想获得信息的key值
     * return：返回key的值
     */
    public String getGameInfo(String PerferenceName ,String key){
        SharedPreferences mSharedPreferences = mContext.getSharedPreferences(PerferenceName,Context.MODE_PRIVATE);
        /*从文件中获得内容*/
        String value =  mSharedPreferences.getString(key,"");
        // A missing key gives "", so an absent key cannot be told apart from a stored empty
        // string.
        Log.d(MultiAreaTag,"getGameInfo succeed!---key:"+ key + "---value:" + value);
        return value;
    }

    /*--清除游戏数据信息--
     *PerferenceName:设置储存信息的文件名
     */
    public void removeGameInfo(String PerferenceName ,String key){
        SharedPreferences mSharedPreferences = mContext.getSharedPreferences(PerferenceName,Context.MODE_PRIVATE);
        /*清除保存的内容*/
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.remove(key);
        editor.commit();
        // The value is read again after the commit, so this log shows "" once the removal has
        // taken effect.
        Log.d(MultiAreaTag,"Remove info succeed！---key" + key + "---value:" + getGameInfo(PerferenceName,key));
    }
    /*--清除游戏数据信息--
     *PerferenceName:设置储存信息的文件名
     */
    public void clearGameInfo(String PerferenceName){
        SharedPreferences mSharedPreferences = mContext.getSharedPreferences(PerferenceName,Context.MODE_PRIVATE);
        /*清除保存的内容*/
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        // Removes every key in the named file, not just the four written by saveCompleteGameInfo.
        editor.clear();
        editor.commit();
        Log.d(MultiAreaTag,"ClearInfo succeed!");
    }

    /*--修改标志位，开启测试环境--*/
    public void setDebugEnabled(){
        SharedPreferences mSharedPreferences = mContext.getSharedPreferences("game_data",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor =  mSharedPreferences.edit();
        editor.putBoolean("debug_enable",true);
        editor.commit();
    }

    /*--修改标志位，取消测试环境--*/
    public void  disposeDebugEnabled(){
        SharedPreferences mSharedPreferences = mContext.getSharedPreferences("game_data",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor =  mSharedPreferences.edit();
        editor.putBoolean("debug_enable",false);
        editor.commit();
    }

    /*--判断：是否开启测试环境--*/
    public boolean ifDebugEnabled()
    {
        // Returns false until setDebugEnabled has run, and again after disposeDebugEnabled.
        SharedPreferences mSharedPreferences = mContext.getSharedPreferences("game_data",Context.MODE_PRIVATE);
        /*从文件中获得内容*/
        return mSharedPreferences.getBoolean("debug_enable",false);
    }
}
