/*
 * Holds one shop record as Gson decodes it from JSON and turns it into a Shop through toShop. The
 * @SerializedName annotations map snake_case JSON keys onto camelCase fields. The accessors only
 * read and write fields, so nothing is validated or derived while a value sits here. toShop is the
 * one method with logic: it builds a fresh Shop, passes values across through Shop's setters, and
 * wraps the single cover image in the keyed map that Shop's setter takes. The class implements
 * Serializable, so a whole instance can go through Java serialization.
 */
package com.android.yesicity.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Java serialization of a whole instance also needs every non-null UrlModel and YCZone it holds to
 * be Serializable; otherwise writing it throws NotSerializableException at runtime.
 */
public class ShopTemp implements Serializable {

	/**
	 * A fixed UID stops Java serialization from deriving one from the class layout, so adding or
	 * removing fields still lets older serialized instances load; any new field is left at its
	 * default.
	 */
	private static final long serialVersionUID = 1L;

	private String address;
	private long id;
	/**
	 * Image fields are nested UrlModel objects decoded from JSON objects, and they stay null when
	 * their key is absent.
	 */
	private UrlModel banner;
	private UrlModel bg;
	@SerializedName("bus_info")
	private String busInfo;
	@SerializedName("coupons_count")
	private int couponsCount;
	private UrlModel cover;
	/**
	 * Timestamps are kept as the raw JSON strings; nothing in this class parses or compares them.
	 */
	@SerializedName("created_at")
	private String createdAt;
	@SerializedName("deleted_at")
	private String deletedAt;
	/**
	 * depth, lft, rgt and parentId are stored exactly as decoded; nothing here checks how they
	 * relate to each other.
	 */
	private int depth;
	private String desc;
	private String email;
	@SerializedName("has_menu")
	private boolean hasMenu;
	@SerializedName("has_seat")
	private boolean hasSeat;
	/**
	 * Filled from is_seat_order_opened. Gson reads and writes the field itself, so the accessor
	 * names isSeatOrderOpened and setSeatOrderOpened play no part in the JSON mapping.
	 */
	@SerializedName("is_seat_order_opened")
	private boolean isSeatOrderOpened;
	@SerializedName("item_count")
	private int itemCount;
	/**
	 * Coordinates are floats, which hold about seven significant decimal digits. A value such as
	 * 31.2304167 is stored as the nearest float, close to 31.230417.
	 */
	private float lat;
	private float lft;
	private float lng;
	private UrlModel logo;
	private String name;
	private String notice;
	@SerializedName("old_id")
	private long oldId;
	@SerializedName("open_time")
	private String openTime;
	@SerializedName("parent_id")
	private long parentId;
	private String phone;
	private float price;
	@SerializedName("qrcode_logo")
	private UrlModel qrcodeLogo;
	@SerializedName("review_rate")
	private float reviewRate;
	@SerializedName("review_count")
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
	@SerializedName("sub_zone_id")
	private long subZoneId;
	@SerializedName("sub_zone")
	private YCZone subZone;
	private String tel;
	@SerializedName("trade_id")
	private long tradeId;
	@SerializedName("updated_at")
	private String updatedAt;
	/**
	 * This id is an int while the other ids are long. A JSON number above 2147483647 here makes
	 * Gson fail the whole parse with a JsonSyntaxException instead of filling the field.
	 */
	@SerializedName("user_id")
	private int userId;
	@SerializedName("zone_id")
	private long zoneId;
	private YCZone zone;
	@SerializedName("is_life")
	private boolean isLife;
	@SerializedName("has_item")
	private boolean hasItem;

	/**
	 * The accessors below assign and return without checks, and the object setters accept null.
	 */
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

	public UrlModel getCover() {
		return cover;
	}

	public void setCover(UrlModel cover) {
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

	public boolean isHasItem() {
		return hasItem;
	}

	public void setHasItem(boolean hasItem) {
		this.hasItem = hasItem;
	}

	/**
	 * Creates a new Shop and hands it this object's values one setter at a time, in an order that
	 * does not follow the field order. The UrlModel and YCZone references are passed as they are,
	 * and this method makes no copies of them. The only reshaping step is the cover.
	 */
	public Shop toShop() {
		Shop shop = new Shop();
		shop.setAddress(this.getAddress());
		shop.setBanner(this.getBanner());
		shop.setBg(this.getBg());
		shop.setBusInfo(this.getBusInfo());
		shop.setCouponsCount(this.getCouponsCount());

		// Shop takes covers as a map, so the single cover goes in under the key "cover". The map
		// gets that one entry even when getCover() returns null, because HashMap accepts null
		// values; a caller then sees containsKey("cover") as true with a null value.
		HashMap<String, UrlModel> cover = new HashMap<String, UrlModel>();
		cover.put("cover", this.getCover());
		shop.setCover(cover);

		shop.setCreatedAt(this.getCreatedAt());
		shop.setDeletedAt(this.getDeletedAt());
		shop.setDepth(this.getDepth());
		shop.setDesc(this.getDesc());
		shop.setEmail(this.getEmail());
		shop.setHasItem(this.isHasItem());
		shop.setHasMenu(this.isHasMenu());
		shop.setHasSeat(this.isHasSeat());
		shop.setId(this.getId());
		shop.setItemCount(this.getItemCount());
		shop.setLat(this.getLat());
		shop.setLng(this.getLng());
		shop.setLft(this.getLft());
		shop.setLogo(this.getLogo());
		shop.setName(this.getName());
		shop.setNotice(this.getNotice());
		shop.setOldId(this.getOldId());
		shop.setOpenTime(this.getOpenTime());
		shop.setParentId(this.getParentId());
		shop.setPhone(this.getPhone());
		shop.setPrice(this.getPrice());
		shop.setQrcodeLogo(this.getQrcodeLogo());
		shop.setReviewCount(this.getReviewCount());
		shop.setReviewRate(this.getReviewRate());
		shop.setRgt(this.getRgt());
		shop.setSeat(this.getSeat());
		shop.setSeatOrderOpened(this.isSeatOrderOpened());
		shop.setSeatsCount(this.getSeatsCount());
		shop.setSeatTip(this.getSeatTip());
		shop.setShopPhotosCount(this.getShopPhotosCount());
		shop.setStatus(this.getStatus());
		shop.setSubTradeId(this.getSubTradeId());
		shop.setSubZone(this.getSubZone());
		shop.setSubZoneId(this.getSubZoneId());
		shop.setTel(this.getTel());
		shop.setTradeId(this.getTradeId());
		shop.setUpdatedAt(this.getUpdatedAt());
		shop.setUserId(this.getUserId());
		shop.setZone(this.getZone());
		shop.setZoneId(this.getZoneId());
		
		return shop;
	}
}
