/*
 * Feeds JSON payloads straight into CHBRsp, built with code 1 and an empty message, and checks
 * what each parser returns or rejects. A rejection must be an HttpProcessException of type
 * BadResponse whose message is the payload text. List parsers return IDData, with the count in
 * code and the list in data.
 */
package com.calberen.chihuobangseller.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import galvorix.magi.network.http.HttpProcessException;
import galvorix.magi.utils.IDData;

@RunWith(RobolectricTestRunner.class)
public class ParseRspTest {
    private interface Parse {
        Object run(CHBRsp r) throws Exception;
    }

    private static CHBRsp rsp(String json) throws Exception {
        // A null json gives a CHBRsp with a null payload. Otherwise JSONTokener.nextValue turns
        // the text into a JSONObject or JSONArray.
        return new CHBRsp(1, "", json == null ? null : new JSONTokener(json).nextValue());
    }

    private static List<?> items(IDData d) {
        return (List<?>) d.data;
    }

    private static JSONObject act() throws Exception {
        JSONObject a = new JSONObject();
        // Puts the number 1 under every key, so a string field such as flow reads back as "1".
        for (String k : "id shop_id title tag start_time end_time compere max_num reg_time price address contact phone img intro flow create_time state is_del".split(" ")) {
            a.put(k, 1);
        }
        return a;
    }

    /** The parse must fail as BadResponse whose message is the payload text ("" for none). */
    private static void assertBad(String json, Parse p) throws Exception {
        CHBRsp r = rsp(json);
        // The expected message is taken from the payload before the parse runs, because a parse
        // such as parseLoginState clears the payload.
        String text = json == null ? "" : r.getExtra().toString();
        HttpProcessException e = assertThrows(HttpProcessException.class, () -> p.run(r));
        assertEquals(CHBClient.BadResponse, e.getErrorType());
        assertEquals(text, e.getMessage());
    }

    // getX parsers reject an item missing a key (failing the whole list), opt parsers default it.
    @Test
    public void requiredAndOptionalKeys() throws Exception {
        String tag = "{\"id\":1,\"name\":\"a\",\"icon\":\"i\",\"is_del\":0}";
        assertEquals("a", rsp("[" + tag + "]").parseActTag().get(0).name);
        // The second tag lacks icon and is_del, so the whole list is rejected, not just that item.
        assertBad("[" + tag + ",{\"id\":2,\"name\":\"b\"}]", CHBRsp::parseActTag);
        JSONObject act = act();
        assertEquals("1", ((ActInfo) items(rsp("{\"data\":[" + act + "]}").parseActList()).get(0)).flow);
        act.remove("flow");
        // The first act is complete and the second lacks flow, and the whole list fails.
        assertBad("{\"count\":2,\"data\":[" + act() + "," + act + "]}", CHBRsp::parseActList);

        // Categories and dishes use defaults: a missing name becomes "" and a missing state
        // becomes 0, instead of failing.
        List<DishCategory> cats = rsp("[{\"id\":3},{}]").parseDishCategory();
        assertEquals(3, cats.get(0).id);
        assertEquals("", cats.get(1).name);
        Dish d = rsp("{\"id\":\"5\"}").parseDish();
        assertEquals("", d.name);
        assertEquals(0, d.state);
        // usercut given as the number 6 is read back as the string "6".
        assertEquals("6", ((DishMy) items(rsp("{\"data\":[{\"usercut\":6}]}").parseDishListByShop()).get(0)).usercut);
    }

    // Acts and my dishes read "data", selectable dishes and groups "list"; count is -1 when absent.
    @Test
    public void listKeysAndCount() throws Exception {
        // count 2 is taken as stated although data holds one item, and list is ignored for acts.
        IDData acts = rsp("{\"count\":2,\"data\":[" + act() + "],\"list\":[{},{}]}").parseActList();
        assertEquals(2, acts.code);
        assertEquals(1, items(acts).size());
        IDData mine = rsp("{\"data\":[{}],\"list\":[{},{}]}").parseDishListByShop();
        assertEquals(-1, mine.code);
        assertEquals(1, items(mine).size());
        IDData free = rsp("{\"count\":0,\"data\":[{}],\"list\":[{},{}]}").parseDishListShopCanSelect();
        assertEquals(0, free.code);
        assertEquals(2, items(free).size());
        IDData groups = rsp("{\"data\":[{}],\"list\":[]}").parseGroups();
        assertEquals(-1, groups.code);
        assertEquals(0, items(groups).size());
    }

    @Test
    public void badResponsesAndNullPayloads() throws Exception {
        assertEquals("p.jpg", rsp("[{\"img_url\":\"p.jpg\"},{}]").parseShopPhoto());
        // An empty array has no first item to read img_url from, so it fails.
        assertBad("[]", CHBRsp::parseShopPhoto);
        assertBad(null, CHBRsp::parseDish);
        // A null payload gives an empty certification instead of failing, unlike parseDish.
        ShopCertificationInfo none = rsp(null).parseShopCertification();
        assertNull(none.shop_id);
        assertEquals(0, none.certification_state);
        // A certification with only shop_id and certification_state is rejected.
        assertBad("{\"shop_id\":\"1\",\"certification_state\":1}", CHBRsp::parseShopCertification);
    }

    // Reads token and overTime, leaves user unset and clears the payload.
    @Test
    public void parseLoginState() throws Exception {
        CHBRsp r = rsp("{\"token\":\"t\",\"overTime\":\"o\",\"user\":{}}");
        LoginState ls = r.parseLoginState();
        assertEquals("t", ls.token);
        assertEquals("o", ls.overTime);
        assertNull(ls.user);
        assertNull(r.getExtra());
        // A payload without overTime rejects the whole login state.
        assertBad("{\"token\":\"t\"}", CHBRsp::parseLoginState);
    }
}
