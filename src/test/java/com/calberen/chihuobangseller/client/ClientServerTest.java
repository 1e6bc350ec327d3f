/*
 * Drives CHBClient end to end through the client(), login() and await() helpers inherited from
 * ServerTestBase. A restart is simulated by building a new CHBClient on the same application with
 * a new TaskCenter, so only what the client stored carries over. The tests cover login persistence
 * until logout, partial shop edits, and moving a dish from the selectable list to the shop's own
 * list.
 */
package com.calberen.chihuobangseller.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.calberen.chihuobangseller.ServerTestBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import galvorix.magi.network.http.HttpProcessException;
import galvorix.magi.tasks.TaskCenter;
import galvorix.magi.utils.IDData;

public class ClientServerTest extends ServerTestBase {
    /** A client as a restarted app creates it. */
    private static CHBClient restart() {
        return new CHBClient(RuntimeEnvironment.getApplication(), new TaskCenter());
    }

    private static IDData selectable() throws Throwable {
        // Page 1 with 20 rows; the returned IDData code holds the list's count, which the dish
        // test compares before and after selecting.
        return await(client().arrangeShopGetDishList(1, 20, null, null, -1, null, null, null)).parseDishListShopCanSelect();
    }

    private static IDData mine() throws Throwable {
        return await(client().arrangeGetDishListByShop(1, 20)).parseDishListByShop();
    }

    @Test
    public void loginSurvivesRestartUntilLogout() throws Throwable {
        // A wrong password returns the server's message as str and stores no login, so a restarted
        // client has no user.
        assertEquals("账号或密码错误", await(client().arrangeLogin(PHONE, "bad")).str());
        assertNull(restart().getLoginUser());
        login();
        CHBClient again = restart();
        assertEquals("吃货帮小馆", again.getLoginUser().shop_name);
        assertEquals("shop/1.jpg", await(again.arrangeGetShopPhoto()).parseShopPhoto());
        again.logoutUser();
        assertNull(again.getLoginUser());
        CHBClient third = restart();
        assertNull(third.getLoginUser());
        // After logout, a fresh client's call that needs a login fails with error type
        // RequestWithoutLogin.
        HttpProcessException e = assertThrows(HttpProcessException.class, () -> await(third.arrangeGetShopPhoto()));
        assertEquals(CHBClient.RequestWithoutLogin, e.getErrorType());
    }

    // Null arguments are not sent, so the server keeps those fields; the client and its store take the reply.
    @Test
    public void setShopInfoSendsOnlyGivenFields() throws Throwable {
        login();
        assertEquals(1, await(client().arrangeSetShopInfo("新店", null, null, "110102", null, null, null, null,
                null, null, null)).code());
        UserInfo u = client().getLoginUser();
        assertEquals("新店", u.shop_name);
        // area_name is not an argument here: it comes from the reply to area code 110102. The
        // fields passed as null keep their earlier values.
        assertEquals("西城区", u.area_name);
        assertEquals("东直门内大街1号", u.address);
        assertEquals("张三", u.contact);
        // The reply was also stored, so a restarted client sees the new shop name.
        assertEquals("新店", restart().getLoginUser().shop_name);
    }

    @Test
    public void selectingDishMovesItToMine() throws Throwable {
        login();
        IDData free = selectable();
        IDData own = mine();
        String id = ((DishListShopCanSelect) ((List<?>) free.data).get(0)).id;
        assertEquals(1, await(client().arrangeShopAddDish(id)).code());
        // The chosen dish drops the selectable count by one, raises the shop's own count by one,
        // and is found in the own list by id.
        assertEquals(free.code - 1, selectable().code);
        IDData after = mine();
        assertEquals(own.code + 1, after.code);
        assertTrue(((List<?>) after.data).stream().anyMatch(d -> id.equals(((DishMy) d).id)));
    }
}
