// Stand-in for the print shop's server (show.api / update.api and upload tokens); answers
// computed from the request, stubs/data/print and the run's state.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stands in for the print shop's API, http://api.service.example/v1.1/: yin/show.api and
 * yin/update.api (the form field "method" picks the call; replies in the meta/response envelope)
 * and img/upload/genToken.api (upload tokens for the upload host). Products and coupons come from
 * stubs/data/print; each visitor (YINTOKEN or BUYERID header) has its own addresses, coupon codes,
 * pending order (made by submitImage or copyOrder) and orders, which these calls create, change and
 * price. An order is paid only when a payment reports it, which no stand-in payment does.
 */
final class PrintApi {

    private static final String[] STATUS_NAMES = {"待支付", "已支付", "制作中", "已发货", "交易成功", "交易取消"};
    private static final AtomicLong ids = new AtomicLong(1000);
    private static final Map<String, Shop> shops = new ConcurrentHashMap<>();
    private static List<JsonObject> products;
    private static JsonObject coupons;

    private PrintApi() {
    }

    /** One visitor's state. */
    private static final class Shop {
        final Map<Long, Map<String, Object>> consigns = new LinkedHashMap<>();
        long defaultConsign;
        /** Owned coupon codes: code id -> coupon id; used ones are removed. */
        final Map<Long, Long> couponCodes = new LinkedHashMap<>();
        final List<String> exchanged = new ArrayList<>();
        Order pending;
        final Map<Long, Order> orders = new LinkedHashMap<>();
    }

    private static final class Order {
        long id;
        long createTime;
        int status;
        JsonObject home;
        int num = 1;
        String images = "";
        String originImages = "";
        String imageNums = "";
        String thumbnail = "";
        String md5s = "";
        String attrGroupIds = "0";
        String attrGroupIdNums = "1";
        Map<String, Object> consign;
        long couponCode = -1;
        /** Set when the order is placed: the coupon it used and its cut. */
        Map<String, Object> coupon;
        BigDecimal derate = BigDecimal.ZERO;

        Order copy() {
            Order o = new Order();
            o.home = home;
            o.num = num;
            o.images = images;
            o.originImages = originImages;
            o.imageNums = imageNums;
            o.thumbnail = thumbnail;
            o.md5s = md5s;
            o.attrGroupIds = attrGroupIds;
            o.attrGroupIdNums = attrGroupIdNums;
            return o;
        }

        JsonObject info() {
            return home.getAsJsonObject("productInfo");
        }

        /** Placed unpaid orders lapse after a day, flash-sale ones after ten minutes. */
        int status() {
            long life = info().get("isSpike").getAsBoolean() ? 10 * 60 * 1000L : 24 * 60 * 60 * 1000L;
            return id != 0 && status == 0 && System.currentTimeMillis() > createTime + life ? 5 : status;
        }

        int pieces() {
            int pieces = 0;
            for (String n : attrGroupIdNums.split(",")) {
                pieces += Integer.parseInt(n.trim());
            }
            return pieces * num;
        }

        BigDecimal middlePrice() {
            return info().get("price").getAsBigDecimal().multiply(BigDecimal.valueOf(pieces()));
        }

        BigDecimal deliveryPrice() {
            return middlePrice().compareTo(info().get("freeDeliveryFrom").getAsBigDecimal()) >= 0
                    ? BigDecimal.ZERO : info().get("deliveryPrice").getAsBigDecimal();
        }
    }

    static Map<String, Object> meta(int status, String msg) {
        Map<String, Object> meta = new LinkedHashMap<>();
        meta.put("status", status);
        meta.put("msg", msg);
        return meta;
    }

    private static void reply(StubServer.Call call, int status, String msg, Map<String, Object> response)
            throws IOException {
        Map<String, Object> envelope = new LinkedHashMap<>();
        envelope.put("meta", meta(status, msg));
        envelope.put("response", response);
        call.json(200, envelope);
    }

    private static synchronized List<JsonObject> products() {
        if (products == null) {
            products = new ArrayList<>();
            for (JsonElement e : StubServer.readJson("print/products.json").getAsJsonArray()) {
                JsonObject home = e.getAsJsonObject();
                JsonObject info = home.getAsJsonObject("productInfo");
                // the client reads these fields as strings that hold JSON
                stringify(home, "imageUrls");
                stringify(info, "ext");
                for (JsonElement group : info.getAsJsonArray("yinAttrGroup")) {
                    stringify(group.getAsJsonObject(), "name");
                    stringify(group.getAsJsonObject(), "attrGroupImage");
                }
                products.add(home);
            }
            coupons = StubServer.readJson("print/coupons.json").getAsJsonObject();
        }
        return products;
    }

    private static void stringify(JsonObject o, String key) {
        if (o.has(key) && !o.get(key).isJsonPrimitive()) {
            o.addProperty(key, o.get(key).toString());
        }
    }

    private static JsonObject product(String key, String value) {
        for (JsonObject p : products()) {
            if (p.get(key).getAsString().equals(value)) {
                return p;
            }
        }
        return null;
    }

    private static JsonObject coupons() {
        products();
        return coupons;
    }

    private static JsonObject coupon(long id) {
        for (JsonElement e : coupons().getAsJsonArray("coupons")) {
            if (e.getAsJsonObject().get("id").getAsLong() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The coupon as the client reads it: couponContent is a JSON string. */
    private static JsonObject couponJson(JsonObject coupon) {
        JsonObject c = coupon.deepCopy();
        c.addProperty("couponContent", coupon.get("couponContent").toString());
        c.remove("productTypes");
        return c;
    }

    private static Map<String, Object> couponCode(long codeId, long couponId) {
        Map<String, Object> code = new LinkedHashMap<>();
        code.put("id", codeId);
        code.put("coupon", couponJson(coupon(couponId)));
        return code;
    }

    /** In its time, for the order's product type and with the order's price at its least sum. */
    private static boolean applies(JsonObject coupon, Order order) {
        long now = System.currentTimeMillis();
        if (now < coupon.get("startTime").getAsLong() || now > coupon.get("endTime").getAsLong()) {
            return false;
        }
        if (order == null) {
            return true;
        }
        JsonArray types = coupon.getAsJsonArray("productTypes");
        if (types.size() > 0 && !types.contains(order.info().get("productType"))) {
            return false;
        }
        return order.middlePrice().compareTo(coupon.getAsJsonObject("couponContent").get("least").getAsBigDecimal()) >= 0;
    }

    private static BigDecimal derate(Shop shop, Order order) {
        Long couponId = shop.couponCodes.get(order.couponCode);
        JsonObject coupon = couponId == null ? null : coupon(couponId);
        return coupon != null && applies(coupon, order)
                ? coupon.getAsJsonObject("couponContent").get("derate").getAsBigDecimal() : BigDecimal.ZERO;
    }

    private static List<Long> usableCodes(Shop shop, Order order) {
        List<Long> usable = new ArrayList<>();
        for (Map.Entry<Long, Long> e : shop.couponCodes.entrySet()) {
            if (applies(coupon(e.getValue()), order)) {
                usable.add(e.getKey());
            }
        }
        return usable;
    }

    private static String attrsDesc(Order order) {
        StringBuilder sb = new StringBuilder();
        String[] ids = order.attrGroupIds.split(",");
        String[] nums = order.attrGroupIdNums.split(",");
        JsonArray groups = order.info().getAsJsonArray("yinAttrGroup");
        for (int i = 0; i < ids.length && groups != null; i++) {
            for (JsonElement g : groups) {
                JsonObject group = g.getAsJsonObject();
                if (!group.get("id").getAsString().equals(ids[i].trim())) {
                    continue;
                }
                JsonArray names = group.has("yinAttrGroupNames") ? group.getAsJsonArray("yinAttrGroupNames")
                        : StubServer.GSON.fromJson(group.get("name").getAsString(), JsonArray.class);
                if (sb.length() > 0) {
                    sb.append("；");
                }
                for (JsonElement n : names) {
                    sb.append(n.getAsJsonObject().get("value").getAsString()).append(' ');
                }
                sb.append('x').append(nums[Math.min(i, nums.length - 1)].trim());
            }
        }
        return sb.toString();
    }

    private static Map<String, Object> orderJson(Shop shop, Order order) {
        Map<String, Object> o = new LinkedHashMap<>();
        String name = order.home.get("productName").getAsString();
        int status = order.status();
        BigDecimal middle = order.middlePrice();
        BigDecimal delivery = order.deliveryPrice();
        boolean placed = order.id != 0;
        BigDecimal derate = placed ? order.derate : derate(shop, order);
        o.put("id", order.id);
        o.put("createTime", order.createTime);
        o.put("status", status);
        o.put("statusName", STATUS_NAMES[status]);
        o.put("orderName", name);
        o.put("orderAttrsDesc", attrsDesc(order));
        o.put("orderMiddlePrice", middle);
        o.put("deliveryPrice", delivery);
        o.put("isPayDelivery", delivery.signum() > 0);
        o.put("amount", middle.subtract(derate).max(BigDecimal.ZERO).add(delivery));
        o.put("deliveryNum", "");
        for (String key : new String[] {"receiverName", "receiverPhone", "receiverPro", "receiverCity", "receiverReg",
                "receiverAddress"}) {
            o.put(key, order.consign == null ? "" : order.consign.get(key));
        }
        Long couponId = shop.couponCodes.get(order.couponCode);
        Map<String, Object> coupon = placed ? order.coupon
                : couponId == null ? null : couponCode(order.couponCode, couponId);
        if (coupon != null) {
            o.put("couponCode", coupon);
        }
        List<String> images = Arrays.asList(order.images.split(","));
        Map<String, Object> content = new LinkedHashMap<>();
        content.put("thumbnail", order.thumbnail);
        content.put("images", images);
        Map<String, Object> first = new LinkedHashMap<>();
        first.put("productId", order.home.get("productId").getAsLong());
        first.put("num", order.num);
        first.put("product", order.info());
        first.put("productContent", StubServer.GSON.toJson(content));
        o.put("yinOrderProducts", java.util.Collections.singletonList(first));
        return o;
    }

    static boolean handle(StubServer.Call call) throws IOException {
        if (call.path.equals("/v1.1/img/upload/genToken.api")) {
            String ext = call.param("fileExt").equals("png") ? "png" : "jpg";
            String object = UUID.randomUUID() + "." + ext;
            Map<String, Object> response = new LinkedHashMap<>();
            response.put("uploadToken", UploadApi.newToken("quarorix-img", object));
            response.put("bucketName", "quarorix-img");
            response.put("objectName", object);
            reply(call, 200, "", response);
            return true;
        }
        if (!call.path.equals("/v1.1/yin/show.api") && !call.path.equals("/v1.1/yin/update.api")) {
            return false;
        }
        String user = call.header("YINTOKEN").isEmpty() ? call.header("BUYERID") : call.header("YINTOKEN");
        Shop shop = shops.computeIfAbsent(user, k -> new Shop());
        synchronized (shop) {
            Map<String, Object> r = new LinkedHashMap<>();
            String error = call(call, shop, r);
            if (error == null) {
                reply(call, 200, "", r);
            } else if (error.startsWith("?")) {
                return false;
            } else {
                reply(call, 400, error, r);
            }
        }
        return true;
    }

    /** Does one method; fills r and returns null, or returns the error message. */
    private static String call(StubServer.Call call, Shop shop, Map<String, Object> r) {
        Order pending = shop.pending;
        switch (call.param("method")) {
        case "home": {
            Map<String, Object> home = new LinkedHashMap<>();
            home.put("homeProductList", products());
            r.put("home", home);
            r.put("couponCodeNum", usableCodes(shop, null).size());
            return null;
        }
        case "product": {
            JsonObject home = product("id", call.param("homeProductId"));
            if (home == null) {
                return "商品不存在";
            }
            JsonObject info = home.getAsJsonObject("productInfo");
            r.put("homeProduct", home);
            if (!info.get("isSpike").getAsBoolean()) {
                r.put("restrictedProductCode", 2);
            } else if (System.currentTimeMillis() < info.get("spikeTime").getAsLong()) {
                r.put("restrictedProductCode", -1);
                r.put("restrictedProductMsg", "还未开始");
            } else if (info.get("stock").getAsInt() <= 0) {
                r.put("restrictedProductCode", -2);
                r.put("restrictedProductMsg", "已售罄");
            } else {
                r.put("restrictedProductCode", 1);
                r.put("restrictedProductMsg", "仅剩" + info.get("stock").getAsInt() + "件");
            }
            return null;
        }
        case "consigns":
            r.put("consigns", page(new ArrayList<>(shop.consigns.values()), call));
            return null;
        case "saveConsign": {
            Map<String, Object> consign = call.param("consignId").isEmpty() ? new LinkedHashMap<>()
                    : shop.consigns.get(call.longParam("consignId", -1));
            if (consign == null) {
                return "地址不存在";
            }
            for (String key : new String[] {"receiverName", "receiverPhone", "receiverAddress", "receiverPro",
                    "receiverCity", "receiverReg"}) {
                if (call.param(key).trim().isEmpty()) {
                    r.put("code", 0);
                    r.put("msg", "请填写完整的收货地址");
                    return null;
                }
            }
            if (!call.param("receiverPhone").matches("1\\d{10}")) {
                r.put("code", 0);
                r.put("msg", "请输入11位中国大陆手机号码");
                return null;
            }
            for (String key : new String[] {"receiverName", "receiverPhone", "receiverAddress", "receiverPro",
                    "receiverCity", "receiverReg"}) {
                consign.put(key, call.param(key).trim());
            }
            if (!consign.containsKey("id")) {
                consign.put("id", ids.incrementAndGet());
                shop.consigns.put((Long) consign.get("id"), consign);
            }
            if (shop.consigns.size() == 1) {
                shop.defaultConsign = (Long) consign.get("id");
            }
            markDefault(shop);
            r.put("code", 1);
            r.put("consign", consign);
            return null;
        }
        case "selectConsign":
            if (!shop.consigns.containsKey(call.longParam("consignId", -1))) {
                return "地址不存在";
            }
            shop.defaultConsign = call.longParam("consignId", -1);
            markDefault(shop);
            return null;
        case "removeConsign":
            if (shop.consigns.remove(call.longParam("consignId", -1)) == null) {
                return "地址不存在";
            }
            if (!shop.consigns.containsKey(shop.defaultConsign)) {
                shop.defaultConsign = shop.consigns.isEmpty() ? 0 : shop.consigns.keySet().iterator().next();
            }
            markDefault(shop);
            r.put("defaultConsignId", shop.defaultConsign);
            return null;
        case "coupons":
        case "mycoupons": {
            boolean select = call.param("method").equals("coupons");
            List<Object> codes = new ArrayList<>();
            for (long id : select ? usableCodes(shop, pending) : new ArrayList<>(shop.couponCodes.keySet())) {
                codes.add(couponCode(id, shop.couponCodes.get(id)));
            }
            r.put("couponCodes", codes);
            if (select && pending != null && shop.couponCodes.containsKey(pending.couponCode)) {
                r.put("selectedCouponCode", couponCode(pending.couponCode, shop.couponCodes.get(pending.couponCode)));
            }
            return null;
        }
        case "exchangeCoupon": {
            String code = call.param("code").trim().toUpperCase();
            Long couponId = null;
            for (JsonElement e : coupons().getAsJsonArray("codes")) {
                if (e.getAsJsonObject().get("code").getAsString().equals(code)) {
                    couponId = e.getAsJsonObject().get("couponId").getAsLong();
                }
            }
            if (couponId == null) {
                r.put("sign", -1);
                r.put("msg", "兑换码无效");
            } else if (shop.exchanged.contains(code)) {
                r.put("sign", -2);
                r.put("msg", "该兑换码已使用");
            } else {
                long codeId = ids.incrementAndGet();
                shop.exchanged.add(code);
                shop.couponCodes.put(codeId, couponId);
                boolean usable = call.param("checkProduct").equals("1") ? applies(coupon(couponId), pending)
                        : applies(coupon(couponId), null);
                r.put("sign", usable ? 1 : 0);
                r.put("msg", "");
                r.put("couponCode", couponCode(codeId, couponId));
            }
            return null;
        }
        case "submitImage": {
            JsonObject home = product("productId", call.param("productId"));
            if (home == null) {
                return "商品不存在";
            }
            Order order = new Order();
            order.home = home;
            order.images = call.param("images");
            order.originImages = call.param("originImages");
            order.imageNums = call.param("imageNums");
            order.thumbnail = call.param("thumbnail");
            order.md5s = call.param("md5s");
            order.attrGroupIds = call.param("attrGroupIds").isEmpty() ? "0" : call.param("attrGroupIds");
            order.attrGroupIdNums = call.param("attrGroupIdNums").isEmpty() ? "1" : call.param("attrGroupIdNums");
            for (String url : (order.images + "," + order.originImages).split(",")) {
                if (!UploadApi.isStored(url.trim())) {
                    return "图片未上传: " + url;
                }
            }
            if (!order.attrGroupIdNums.matches("\\d+(,\\d+)*")
                    || order.attrGroupIds.split(",").length != order.attrGroupIdNums.split(",").length) {
                return "attrGroupIds/attrGroupIdNums";
            }
            order.consign = shop.consigns.get(shop.defaultConsign);
            shop.pending = order;
            r.put("hasConsign", shop.consigns.isEmpty() ? 0 : 1);
            return null;
        }
        case "copyOrder": {
            Order old = shop.orders.get(call.longParam("orderId", -1));
            if (old == null) {
                return "订单不存在";
            }
            shop.pending = old.copy();
            shop.pending.consign = shop.consigns.get(shop.defaultConsign);
            return null;
        }
        case "order":
            if (pending == null) {
                return "没有待提交的订单";
            }
            if (call.param("needUpdateConsign").equals("1")) {
                pending.consign = shop.consigns.get(shop.defaultConsign);
            }
            r.put("order", orderJson(shop, pending));
            r.put("couponCodeNum", usableCodes(shop, pending).size());
            r.put("couponCodeValid", java.util.Collections.singletonMap("code",
                    derate(shop, pending).signum() > 0 ? 1 : 0));
            return null;
        case "updateProductNum": {
            long num = call.longParam("productNum", 0);
            if (pending == null || num < 1 || num > 99
                    || !call.param("productId").equals(pending.home.get("productId").getAsString())) {
                return "数量无效";
            }
            pending.num = (int) num;
            return null;
        }
        case "selectCoupon": {
            long codeId = call.longParam("codeId", -1);
            if (pending == null) {
                return "没有待提交的订单";
            }
            if (codeId == -1) {
                pending.couponCode = -1;
                return null;
            }
            Long couponId = shop.couponCodes.get(codeId);
            boolean valid = couponId != null && applies(coupon(couponId), pending);
            if (valid) {
                pending.couponCode = codeId;
            }
            r.put("couponCodeValid", valid ? 1 : 0);
            return null;
        }
        case "submitOrder": {
            if (pending == null) {
                return "没有待提交的订单";
            }
            JsonObject info = pending.info();
            if (pending.consign == null) {
                r.put("code", 0);
                r.put("msg", "请填写收货地址");
                return null;
            }
            if (pending.couponCode != -1 && derate(shop, pending).signum() == 0) {
                r.put("code", -1);
                r.put("msg", "优惠券不可用");
                return null;
            }
            if (info.get("isSpike").getAsBoolean()) {
                if (System.currentTimeMillis() < info.get("spikeTime").getAsLong()) {
                    r.put("code", -7);
                    r.put("msg", "商品还未开售");
                    return null;
                }
                if (info.get("stock").getAsInt() < pending.pieces()) {
                    r.put("code", -5);
                    r.put("msg", "商品已售罄");
                    return null;
                }
                info.addProperty("stock", info.get("stock").getAsInt() - pending.pieces());
            }
            Order order = pending;
            order.derate = derate(shop, order);
            if (order.derate.signum() > 0) {
                order.coupon = couponCode(order.couponCode, shop.couponCodes.remove(order.couponCode));
            }
            order.id = ids.incrementAndGet();
            order.createTime = System.currentTimeMillis();
            order.status = 0;
            shop.orders.put(order.id, order);
            shop.pending = null;
            payReply(shop, order, call.param("payType"), r);
            return null;
        }
        case "payOrder": {
            Order order = shop.orders.get(call.longParam("orderId", -1));
            if (order == null || order.status() != 0) {
                r.put("code", 0);
                r.put("msg", order == null ? "订单不存在" : "订单" + STATUS_NAMES[order.status()]);
                return null;
            }
            payReply(shop, order, call.param("payType"), r);
            return null;
        }
        case "getOrderStatus": {
            Order order = shop.orders.get(call.longParam("orderId", -1));
            if (order == null) {
                return "订单不存在";
            }
            r.put("status", order.status() == 0 || order.status() == 5 ? 0 : 1);
            return null;
        }
        case "orders": {
            List<Object> list = new ArrayList<>();
            for (Order order : shop.orders.values()) {
                list.add(0, orderJson(shop, order));
            }
            r.put("orders", page(list, call));
            return null;
        }
        case "deleteOrder": {
            Order order = shop.orders.get(call.longParam("orderId", -1));
            if (order == null) {
                return "订单不存在";
            }
            if (order.status() != 0 && order.status() != 4 && order.status() != 5) {
                return "订单" + STATUS_NAMES[order.status()] + "，不能删除";
            }
            shop.orders.remove(order.id);
            return null;
        }
        case "finishOrder": {
            Order order = shop.orders.get(call.longParam("orderId", -1));
            if (order == null) {
                return "订单不存在";
            }
            if (order.status() != 3) {
                return "订单" + STATUS_NAMES[order.status()] + "，不能确认收货";
            }
            order.status = 4;
            return null;
        }
        default:
            return "?";
        }
    }

    private static void markDefault(Shop shop) {
        for (Map.Entry<Long, Map<String, Object>> e : shop.consigns.entrySet()) {
            e.getValue().put("isDefault", e.getKey() == shop.defaultConsign);
        }
    }

    private static List<Object> page(List<?> all, StubServer.Call call) {
        int offset = (int) Math.max(0, Math.min(all.size(), call.longParam("offset", 0)));
        int limit = (int) Math.max(0, call.longParam("limit", all.size()));
        return new ArrayList<>(all.subList(offset, Math.min(all.size(), offset + limit)));
    }

    /**
     * The payment order for the payment SDK: payType 0 an Alipay order string, 1 a WeChat-pay JSON;
     * the order stays unpaid until a payment reports it.
     */
    private static void payReply(Shop shop, Order order, String payType, Map<String, Object> r) {
        Object amount = orderJson(shop, order).get("amount");
        String name = order.home.get("productName").getAsString();
        r.put("code", 1);
        r.put("msg", "");
        if ("1".equals(payType)) {
            Map<String, Object> body = new LinkedHashMap<>();
            body.put("orderId", String.valueOf(order.id));
            body.put("body", name);
            body.put("totalFee", amount.toString());
            body.put("nonceStr", UUID.randomUUID().toString().replace("-", ""));
            r.put("body", StubServer.GSON.toJson(body));
        } else {
            r.put("body", "out_trade_no=\"" + order.id + "\"&subject=\"" + name + "\"&total_fee=\"" + amount
                    + "\"");
        }
    }
}
