package com.calberen.chihuobangseller;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SmokeTest extends ServerTestBase {
    @Test
    public void loginStoresUser() throws Throwable {
        login();
        assertEquals(PHONE, client().getLoginUser().login_phone);
    }
}
