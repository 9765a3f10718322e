package com.weldelio.web.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ModelsTest {

    @Test
    public void commodityKeepsItsPictureListsAlignedAndMarksMissingNumbers() throws Exception {
        // Text fields are trimmed, and productid is read from a JSON number.
        Commodity c = new Commodity(new JSONObject("{\"productid\":3,\"productname\":\" 房 \",\"price\":\" 9 \","
                + "\"showpic\":\"http://p/m.png\",\"showpicfile\":[{\"smallpic\":\"s1\",\"bigpic\":\"b1\"},{\"bigpic\":\"b2\"}]}"));
        assertEquals(3, c.getProductid());
        assertEquals("房", c.getProductname());
        assertEquals("9", c.getPrice());
        // Missing numbers read as -1.
        assertEquals(-1, c.getSellnumber());
        assertEquals(-1, c.getInventory());
        // An entry without smallpic adds "", keeping both picture lists the same length of 2. Only
        // one small image object is made, though.
        assertEquals(Arrays.asList("s1", ""), c.getSpicUrl());
        assertEquals(Arrays.asList("b1", "b2"), c.getBpicUrl());
        assertEquals(1, c.getSpicimg().size());
        assertEquals("http://p/m.png", c.getMshowpic());
        assertNotNull(c.getShowpic());
    }

    @Test
    public void aCommodityWhoseShowpicfileIsNoArrayStillGetsItsMainPicture() throws Exception {
        // A showpicfile that is not an array causes no exception. The main picture is still set,
        // and the picture URLs are "".
        Commodity c = new Commodity(new JSONObject("{\"price\":\"9\",\"showpicfile\":\"\",\"showpic\":\"m\"}"));
        assertEquals("9", c.getPrice());
        assertEquals("m", c.getMshowpic());
        assertNotNull(c.getShowpic());
        assertEquals("", c.getPrctureUrls());
    }

    @Test
    public void productInfoTakesItsImagesAndInfo() throws Exception {
        ProductInfo p = new ProductInfo(new JSONObject("{\"productid\":4,\"productname\":\"床\",\"productinfo\":\"i\","
                + "\"showpicfile\":[{\"bigpic\":\"b1\"},{}],\"iscommend\":1}"));
        assertEquals(4, p.id);
        assertEquals("床", p.pname);
        assertEquals(Arrays.asList("b1", ""), p.images);
        assertEquals("i", p.detail);
        assertEquals(1, p.isCommend);
        assertNotNull(p.icon);
    }

    @Test
    public void articleTakesItsTimeFromModifytime() throws Exception {
        // The time comes from modifytime, and the "time" key is ignored.
        Article a = new Article(new JSONObject("{\"id\":2,\"title\":\" T \",\"modifytime\":\"2026-12-01\",\"time\":\"x\"}"));
        assertEquals(2, a.getId());
        assertEquals("T", a.getTitle());
        assertEquals("2026-12-01", a.getTime());
        assertNotNull(a.getIcon());
    }

    @Test
    public void nullOrEmptyPicturesGiveNoIcon() throws Exception {
        // The literal text "null" counts as no picture, the same as "".
        assertNull(new PopItem(new JSONObject("{\"title\":\"t\",\"showpic\":\"null\"}")).getIcon());
        assertNull(new PopItem(new JSONObject("{\"showpic\":\"\"}")).getIcon());
        assertNotNull(new PopItem(new JSONObject("{\"showpic\":\"http://p/a.png\"}")).getIcon());
        // infoid is trimmed, a missing type reads as -1, and info comes from intro.
        Message m = new Message(new JSONObject("{\"infoid\":\" 8 \",\"name\":\"n\",\"intro\":\"x\",\"showpic\":\"null\"}"));
        assertEquals("8", m.id);
        assertEquals(-1, m.type);
        assertEquals("x", m.info);
        assertNull(m.getIcon());
        assertNotNull(new Message(new JSONObject("{\"showpic\":\"http://p/a.png\"}")).getIcon());
    }

    @Test
    public void salesPromotionKeepsItsFieldsAsText() throws Exception {
        // Numeric ids are kept as text, and the showpicfile array is kept as its JSON source.
        SalesPromotionList s = new SalesPromotionList(new JSONObject("{\"id\":12,\"tenantid\":3,\"subject\":\" 促销 \","
                + "\"showpicfile\":[\"a\"],\"endtime\":\"2026-12-31\"}"));
        assertEquals("12", s.getId());
        assertEquals("3", s.getTenantid());
        assertEquals("促销", s.getSubject());
        assertEquals("[\"a\"]", s.getShowpicfile());
        assertEquals("2026-12-31", s.getEndtime());
        // favoritestype is 2 although the JSON does not give it.
        assertEquals(2, s.getFavoritestype());
    }
}
