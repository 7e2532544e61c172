package com.renlarex.ip.authentication.manager;

/**
 *
 * 作品、认证管理接口
 *
 */
public class AuthManager {
    /**
     * work类型转manger type
     */
    public static int workToManager(String type){
        // type must not be null, because equals is called on it. Codes 0 to 2 are the view types
        // used by HistroyWorksAdapter.
        if(type.equals("movie")){
            return 1;
        } else if (type.equals("novel")){
            return 0 ;
        } else if (type.equals("drama")){
            return 2 ;
        }else {
            return -1 ;
        }

    }

    /**
     * 将作品的字符串type转换为int类型的type id
     */
    public static int getTypeIdByAuthedWork(String type){
        // Uses the same codes as workToManager, plus placeholder 4 and category 3. Any other
        // string gives -1.
        if(type.equals("movie")){
            return 1;
        } else if (type.equals("novel")){
            return 0 ;
        } else if (type.equals("drama")){
            return 2 ;
        } else if (type.equals("placeholder")){
            return 4 ;
        } else if (type.equals("category")){
            return 3 ;
        } else{
            return -1 ;
        }

    }
}
