/*
 * Plain holder pairing one AuthorBean with a list of IPBean entries.
 */
package com.renlarex.ip.bean;

import java.util.List;

public class UserDataBean {
    public AuthorBean mAuthor ;
    public List<IPBean> mIPList ;
}
