/*
 * Serializable shop record that Gson fills from JSON. Most fields map snake_case keys onto
 * camelCase names, and the rest match by field name. Images come as single UrlModel values, except
 * cover, which is a map of UrlModel read by getCoverUrl. Zone and sub-zone each arrive both as an
 * id and as a nested YCZone, and nothing here keeps the two forms in step.
 */
package com.android.yesicity.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Map;

public class Shop implements Serializable {

	/**
	 * Fixed serialization version, so instances written before a compatible field change can still
	 * be read back.
	 */
	private static final long serialVersionUID = 1L;

	private String address;

	private long id;

	/**
	 * banner, bg, logo, qrcodeLogo and seat are each one UrlModel, unlike the map-valued cover.
	 */
	private UrlModel banner;

	private UrlModel bg;

	@SerializedName("bus_info")
	private String busInfo;

	@SerializedName("coupons_count")
	private int couponsCount;

	/**
	 * Entries are keyed by name, and getCoverUrl reads only the "cover" entry; other entries are
	 * reachable only through getCover.
	 */
	private Map<String, UrlModel> cover;

	@SerializedName("created_at")
	private String createdAt;

	@SerializedName("deleted_at")
	private String deletedAt;

	/**
	 * depth, lft and rgt are stored as received, and no method here reads or checks them.
	 */
	private int depth;

	private String desc;

	private String email;
	
	/**
	 * has_item, has_menu and has_seat are plain booleans, so a missing key leaves false.
	 */
	@SerializedName("has_item")
	private boolean hasItem;
	
	@SerializedName("has_menu")
	private boolean hasMenu;
	
	@SerializedName("has_seat")
	private boolean hasSeat;
	
	/**
	 * The field keeps the is prefix, so its accessors are isSeatOrderOpened and
	 * setSeatOrderOpened, and the JSON key is is_seat_order_opened.
	 */
	@SerializedName("is_seat_order_opened")
	private boolean isSeatOrderOpened;
	
	@SerializedName("item_count")
	private int itemCount;

	/**
	 * lat and lng are floats, which hold about seven significant digits, so a value such as
	 * 31.2304567 is rounded when loaded.
	 */
	private float lat;

	private float lft;

	private float lng;

	private UrlModel logo;

	private String name;

	private String notice;
	
	/**
	 * tel and phone are separate keys, and neither falls back to the other.
	 */
	private String tel;

	@SerializedName("old_id")
	private long oldId;

	@SerializedName("open_time")
	private String openTime;

	@SerializedName("parent_id")
	private long parentId;

	private String phone;

	/**
	 * Kept as the float received; nothing here relates it to coupons or items.
	 */
	private float price;

	@SerializedName("qrcode_logo")
	private UrlModel qrcodeLogo;

	@SerializedName("review_rate")
	private float reviewRate;

	/**
	 * The JSON key is plural reviews_count, while the field and its accessors are named
	 * reviewCount.
	 */
	@SerializedName("reviews_count")
	private int reviewCount;

	private int rgt;

	private UrlModel seat;
	
	@SerializedName("seat_tip")
	private String seatTip;
	
	@SerializedName("seats_count")
	private int seatsCount;
	
	@SerializedName("shop_photos_count")
	private int shopPhotosCount;

	private String status;

	@SerializedName("sub_trade_id")
	private long subTradeId;

	/**
	 * sub_zone_id and sub_zone are separate keys; setting one through its setter leaves the other
	 * unchanged.
	 */
	@SerializedName("sub_zone_id")
	private long subZoneId;
	
	@SerializedName("sub_zone")
	private YCZone subZone;

	@SerializedName("trade_id")
	private long tradeId;

	@SerializedName("updated_at")
	private String updatedAt;

	/**
	 * An int, unlike the long ids here, so a value beyond int range makes Gson's parse fail.
	 */
	@SerializedName("user_id")
	private int userId;

	@SerializedName("zone_id")
	private long zoneId;

	private YCZone zone;
	
	/**
	 * The field keeps the is prefix, so its accessors are isLife and setLife, and the JSON key is
	 * is_life.
	 */
	@SerializedName("is_life")
	private boolean isLife;

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public UrlModel getBanner() {
		return banner;
	}

	public void setBanner(UrlModel banner) {
		this.banner = banner;
	}

	public UrlModel getBg() {
		return bg;
	}

	public void setBg(UrlModel bg) {
		this.bg = bg;
	}

	public String getBusInfo() {
		return busInfo;
	}

	public void setBusInfo(String busInfo) {
		this.busInfo = busInfo;
	}

	public int getCouponsCount() {
		return couponsCount;
	}

	public void setCouponsCount(int couponsCount) {
		this.couponsCount = couponsCount;
	}

	public Map<String, UrlModel> getCover() {
		return cover;
	}

	public void setCover(Map<String, UrlModel> cover) {
		this.cover = cover;
	}

	public String getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(String createdAt) {
		this.createdAt = createdAt;
	}

	public String getDeletedAt() {
		return deletedAt;
	}

	public void setDeletedAt(String deletedAt) {
		this.deletedAt = deletedAt;
	}

	public int getDepth() {
		return depth;
	}

	public void setDepth(int depth) {
		this.depth = depth;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public boolean isHasMenu() {
		return hasMenu;
	}

	public void setHasMenu(boolean hasMenu) {
		this.hasMenu = hasMenu;
	}

	public boolean isHasSeat() {
		return hasSeat;
	}

	public void setHasSeat(boolean hasSeat) {
		this.hasSeat = hasSeat;
	}

	public boolean isSeatOrderOpened() {
		return isSeatOrderOpened;
	}

	public void setSeatOrderOpened(boolean isSeatOrderOpened) {
		this.isSeatOrderOpened = isSeatOrderOpened;
	}

	public int getItemCount() {
		return itemCount;
	}

	public void setItemCount(int itemCount) {
		this.itemCount = itemCount;
	}

	public float getLat() {
		return lat;
	}

	public void setLat(float lat) {
		this.lat = lat;
	}

	public float getLft() {
		return lft;
	}

	public void setLft(float lft) {
		this.lft = lft;
	}

	public float getLng() {
		return lng;
	}

	public void setLng(float lng) {
		this.lng = lng;
	}

	public UrlModel getLogo() {
		return logo;
	}

	public void setLogo(UrlModel logo) {
		this.logo = logo;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNotice() {
		return notice;
	}

	public void setNotice(String notice) {
		this.notice = notice;
	}

	public long getOldId() {
		return oldId;
	}

	public void setOldId(long oldId) {
		this.oldId = oldId;
	}

	public String getOpenTime() {
		return openTime;
	}

	public void setOpenTime(String openTime) {
		this.openTime = openTime;
	}

	public long getParentId() {
		return parentId;
	}

	public void setParentId(long parentId) {
		this.parentId = parentId;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
	}

	public UrlModel getQrcodeLogo() {
		return qrcodeLogo;
	}

	public void setQrcodeLogo(UrlModel qrcodeLogo) {
		this.qrcodeLogo = qrcodeLogo;
	}

	public float getReviewRate() {
		return reviewRate;
	}

	public void setReviewRate(float reviewRate) {
		this.reviewRate = reviewRate;
	}

	public int getReviewCount() {
		return reviewCount;
	}

	public void setReviewCount(int reviewCount) {
		this.reviewCount = reviewCount;
	}

	public int getRgt() {
		return rgt;
	}

	public void setRgt(int rgt) {
		this.rgt = rgt;
	}

	public UrlModel getSeat() {
		return seat;
	}

	public void setSeat(UrlModel seat) {
		this.seat = seat;
	}

	public String getSeatTip() {
		return seatTip;
	}

	public void setSeatTip(String seatTip) {
		this.seatTip = seatTip;
	}
	
	public int getSeatsCount() {
		return seatsCount;
	}

	public void setSeatsCount(int seatsCount) {
		this.seatsCount = seatsCount;
	}

	public int getShopPhotosCount() {
		return shopPhotosCount;
	}

	public void setShopPhotosCount(int shopPhotosCount) {
		this.shopPhotosCount = shopPhotosCount;
	}
	
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public long getSubTradeId() {
		return subTradeId;
	}

	public void setSubTradeId(long subTradeId) {
		this.subTradeId = subTradeId;
	}

	public long getSubZoneId() {
		return subZoneId;
	}

	public void setSubZoneId(long subZoneId) {
		this.subZoneId = subZoneId;
	}

	public YCZone getSubZone() {
		return subZone;
	}

	public void setSubZone(YCZone subZone) {
		this.subZone = subZone;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public long getTradeId() {
		return tradeId;
	}

	public void setTradeId(long tradeId) {
		this.tradeId = tradeId;
	}

	public String getUpdatedAt() {
		return updatedAt;
	}

	public void setUpdatedAt(String updatedAt) {
		this.updatedAt = updatedAt;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public long getZoneId() {
		return zoneId;
	}

	public void setZoneId(long zoneId) {
		this.zoneId = zoneId;
	}

	public YCZone getZone() {
		return zone;
	}

	public void setZone(YCZone zone) {
		this.zone = zone;
	}

	public boolean isLife() {
		return isLife;
	}

	public void setLife(boolean isLife) {
		this.isLife = isLife;
	}

	/**
	 * A null map, a missing "cover" key and a null entry all give null; otherwise the entry's
	 * getUrl result is returned.
	 */
	public String getCoverUrl() {
		String url = null;
		// containsKey guards the map lookup, and the null check below covers a key that is present
		// with a null value.
		if(this.cover!=null && this.cover.containsKey("cover")){
			UrlModel m = this.cover.get("cover");
			if(m!=null){
				url = m.getUrl();
			}
		}
		return url;
	}

	public boolean isHasItem() {
		return hasItem;
	}

	public void setHasItem(boolean hasItem) {
		this.hasItem = hasItem;
	}
	
}
