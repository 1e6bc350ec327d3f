/*
 * Checks pure logic under Robolectric with no server: the bitmap sample size chosen from width,
 * height, a minimum side and a pixel cap; Gender lookup from text, with Unknow as the fallback;
 * and string round trips of GroupListItem and ShopCertificationInfo. Each case builds its input by
 * hand and compares against a fixed expectation, including how a null field cuts a restore short.
 */
package com.calberen.chihuobangseller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.BitmapFactory;

import com.calberen.chihuobangseller.client.Gender;
import com.calberen.chihuobangseller.client.GroupListItem;
import com.calberen.chihuobangseller.client.ShopCertificationInfo;
import com.calberen.chihuobangseller.widget.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RulesProfileTest {

    /**
     * Only outWidth and outHeight are filled, as a bounds-only decode would; -1 for either limit
     * means no limit, which the first case shows by expecting 1.
     */
    private static int sample(int w, int h, int minSide, int maxPixels) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.outWidth = w;
        o.outHeight = h;
        return Utils.computeSampleSize(o, minSide, maxPixels);
    }

    @Test
    public void sampleSizeBranchesAndRounding() {
        assertEquals(1, sample(4000, 3000, -1, -1));
        // 4000×3000 is 12,000,000 pixels, 6 times a 2,000,000 cap, so each side must shrink by
        // about 2.45; the expected step is 4. Against the minimum side, 3000/500 = 6 is expected
        // as 8, 3000/300 = 10 as 16, and 8000/1000 = 8 stays 8.
        assertEquals(4, sample(4000, 3000, -1, 2000000));
        assertEquals(8, sample(4000, 3000, 500, 12000000));
        assertEquals(16, sample(4000, 3000, 300, -1));
        assertEquals(4, sample(4000, 3000, 1920, 1080 * 1920));
        assertEquals(8, sample(8000, 8000, 1000, -1));
    }

    @Test
    public void genderSelect() {
        // Upper-case and mixed-case names map to their constant; unknown text and null both give
        // Unknow.
        assertEquals(Gender.Male, Gender.select("MALE"));
        assertEquals(Gender.Female, Gender.select("Female"));
        assertEquals(Gender.Unknow, Gender.select("other"));
        assertEquals(Gender.Unknow, Gender.select(null));
        // Every constant's own toString must map back to it.
        for (Gender g : Gender.values()) {
            assertEquals(g, Gender.select(g.toString()));
        }
    }

    @Test
    public void groupListItemRoundTripStopsAtNullField() {
        GroupListItem g = new GroupListItem();
        g.id = 7;
        g.city_id = "110100";
        g.tag = 3;
        g.groupname = "吃货群";
        g.desc = "周末聚餐";
        g.owner = "张三";
        g.hx_id = "hx7";
        g.head_img = "head/7.jpg";
        g.sort = "2";
        g.create_time = "2016-03-01 12:00:00";
        // A fully filled item must survive toString and restore unchanged.
        assertEquals(g.toString(), GroupListItem.restore(g.toString()).toString());
        // With desc null, restore is expected to keep groupname and leave owner and create_time
        // unset.
        g.desc = null;
        GroupListItem r = GroupListItem.restore(g.toString());
        assertEquals("吃货群", r.groupname);
        assertNull(r.owner);
        assertNull(r.create_time);
        // Text that isn't JSON gives an empty item with id 0 instead of an exception.
        assertEquals(0, GroupListItem.restore("not json").id);
    }

    @Test
    public void certificationRoundTripStopsAtNullField() {
        ShopCertificationInfo c = new ShopCertificationInfo();
        c.shop_id = "1";
        c.shop_full_name = "北京吃货帮小馆餐饮有限公司";
        c.shop_expiry_date = "2030-12-31";
        c.operator_name = "张三";
        c.license = "cert/1_license.jpg";
        c.other = "cert/1_other.jpg";
        c.certification_state = -1;
        c.create_time = "2016-01-10 10:00:00";
        assertEquals(c.toString(), ShopCertificationInfo.restore(c.toString()).toString());
        // With license null, operator_name survives, while other, the int state (0) and
        // create_time keep their defaults.
        c.license = null;
        ShopCertificationInfo r = ShopCertificationInfo.restore(c.toString());
        assertEquals("张三", r.operator_name);
        assertNull(r.other);
        assertEquals(0, r.certification_state);
        assertNull(r.create_time);
    }
}
