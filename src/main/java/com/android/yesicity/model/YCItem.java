/*
 * Models one item record as Gson builds it from JSON, where each @SerializedName maps a snake_case
 * key onto a camelCase field and fields without the annotation are matched by their own name. Gson
 * fills the fields directly, so keys missing from the JSON leave numbers at 0, booleans at false
 * and objects and lists at null. The getters and setters only read and write fields, with no
 * checks. The one derived value is getImageUrl, which prefers the nested image URL and falls back
 * to cover.
 */
package com.android.yesicity.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class YCItem implements Serializable{
    /**
     * Pinned at 1 so that compatible field changes still let Java serialization read older
     * streams; changing the number makes those streams fail with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    private long id;
    @SerializedName("amount_count")
    private int amountCount;
    private String body;
    @SerializedName("created_at")
    private String createdAt;
    /**
     * These three annotations name a key equal to the field name, so they change nothing today but
     * keep the JSON key fixed if the Java field is renamed.
     */
    @SerializedName("express1Fee")
    private float express1Fee;
    @SerializedName("express2Fee")
    private float express2Fee;
    @SerializedName("express3Fee")
    private float express3Fee;
    @SerializedName("first_item_category_id")
    private long firstItemCategoryId;
    /**
     * Nested object that is null when the JSON has no image; getImageUrl checks for that before
     * using it.
     */
    private UrlModel image;
    @SerializedName("item_orders_count")
    private int ordersCount;
    @SerializedName("item_photos_count")
    private int photosCount;
    private boolean luxury;
    private String name;
    @SerializedName("option1_name")
    private String option1Name;
    @SerializedName("option1_values")
    private String option1Values;
    @SerializedName("option2_name")
    private String option2Name;
    @SerializedName("option2_values")
    private String option2Values;
    @SerializedName("option3_name")
    private String option3Name;
    @SerializedName("option3_values")
    private String option3Values;
    /**
     * Kept as the received text and never parsed here, so callers must convert it before doing any
     * arithmetic or comparison.
     */
    private String price;
    private boolean publish;
    @SerializedName("review_bad_count")
    private int reviewBadCount;
    @SerializedName("review_good_count")
    private int reviewGoodCount;
    @SerializedName("review_normal_count")
    private int reviewNormalCount;
    @SerializedName("review_rate")
    private float reviewRate;
    @SerializedName("reviews_count")
    private int reviewsCount;
    @SerializedName("second_item_category_id")
    private long secondItemCategoryId;
    @SerializedName("seller_pay_express")
    private boolean sellerPayExpress;
    @SerializedName("sold_count")
    private int soldCount;
    @SerializedName("updated_at")
    private String updatedAt;
    /**
     * Second image source, read only by getImageUrl when image gives no usable URL.
     */
    private String cover;  /**返回的字符串的url*/
    @SerializedName("item_category")
    private Category itemCategory;
    /**
     * Like skus below, null rather than empty when the key is absent, so callers must check before
     * iterating.
     */
    @SerializedName("item_photos")
    private List<YCPhoto> itemPhotos;
    private List<Sku> skus;
    public long getId() {
        return id;
    }
    public void setId(long id) {
        this.id = id;
    }
    public int getAmountCount() {
        return amountCount;
    }
    public void setAmountCount(int amountCount) {
        this.amountCount = amountCount;
    }
    public String getBody() {
        return body;
    }
    public void setBody(String body) {
        this.body = body;
    }
    public String getCreatedAt() {
        return createdAt;
    }
    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }
    public float getExpress1Fee() {
        return express1Fee;
    }
    public void setExpress1Fee(float express1Fee) {
        this.express1Fee = express1Fee;
    }
    public float getExpress2Fee() {
        return express2Fee;
    }
    public void setExpress2Fee(float express2Fee) {
        this.express2Fee = express2Fee;
    }
    public float getExpress3Fee() {
        return express3Fee;
    }
    public void setExpress3Fee(float express3Fee) {
        this.express3Fee = express3Fee;
    }
    public long getFirstItemCategoryId() {
        return firstItemCategoryId;
    }
    /**
     * Overloaded by the long version further down; an int argument picks this one and widens
     * without loss, so both store the same value.
     */
    public void setFirstItemCategoryId(int firstItemCategoryId) {
        this.firstItemCategoryId = firstItemCategoryId;
    }
    public UrlModel getImage() {
        return image;
    }
    public void setImage(UrlModel image) {
        this.image = image;
    }
    public int getOrdersCount() {
        return ordersCount;
    }
    public void setOrdersCount(int ordersCount) {
        this.ordersCount = ordersCount;
    }
    public int getPhotosCount() {
        return photosCount;
    }
    public void setPhotosCount(int photosCount) {
        this.photosCount = photosCount;
    }
    /**
     * Gson maps fields, not accessors, so the get prefix here versus the is prefix on
     * isSellerPayExpress has no effect on parsing.
     */
    public boolean getLuxury() {
        return luxury;
    }
    public void setLuxury(boolean luxury) {
        this.luxury = luxury;
    }
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public String getOption1Name() {
        return option1Name;
    }
    public void setOption1Name(String option1Name) {
        this.option1Name = option1Name;
    }
    public String getOption1Values() {
        return option1Values;
    }
    public void setOption1Values(String option1Values) {
        this.option1Values = option1Values;
    }
    public String getOption2Name() {
        return option2Name;
    }
    public void setOption2Name(String option2Name) {
        this.option2Name = option2Name;
    }
    public String getOption2Values() {
        return option2Values;
    }
    public void setOption2Values(String option2Values) {
        this.option2Values = option2Values;
    }
    public String getOption3Name() {
        return option3Name;
    }
    public void setOption3Name(String option3Name) {
        this.option3Name = option3Name;
    }
    public String getOption3Values() {
        return option3Values;
    }
    public void setOption3Values(String option3Values) {
        this.option3Values = option3Values;
    }
    public String getPrice() {
        return price;
    }
    public void setPrice(String price) {
        this.price = price;
    }
    public boolean getPublish() {
        return publish;
    }
    public void setPublish(boolean publish) {
        this.publish = publish;
    }
    public int getReviewBadCount() {
        return reviewBadCount;
    }
    public void setReviewBadCount(int reviewBadCount) {
        this.reviewBadCount = reviewBadCount;
    }
    public int getReviewGoodCount() {
        return reviewGoodCount;
    }
    public void setReviewGoodCount(int reviewGoodCount) {
        this.reviewGoodCount = reviewGoodCount;
    }
    public int getReviewNormalCount() {
        return reviewNormalCount;
    }
    public void setReviewNormalCount(int reviewNormalCount) {
        this.reviewNormalCount = reviewNormalCount;
    }
    public float getReviewRate() {
        return reviewRate;
    }
    public void setReviewRate(float reviewRate) {
        this.reviewRate = reviewRate;
    }
    public int getReviewsCount() {
        return reviewsCount;
    }
    public void setReviewsCount(int reviewsCount) {
        this.reviewsCount = reviewsCount;
    }
    public long getSecondItemCategoryId() {
        return secondItemCategoryId;
    }
    /**
     * Int overload of the long setter below; either call stores the same widened value.
     */
    public void setSecondItemCategoryId(int secondItemCategoryId) {
        this.secondItemCategoryId = secondItemCategoryId;
    }
    public boolean isSellerPayExpress() {
        return sellerPayExpress;
    }
    public void setSellerPayExpress(boolean sellerPayExpress) {
        this.sellerPayExpress = sellerPayExpress;
    }
    public int getSoldCount() {
        return soldCount;
    }
    public void setSoldCount(int soldCount) {
        this.soldCount = soldCount;
    }
    public String getUpdatedAt() {
        return updatedAt;
    }
    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }
    
    public String getCover() {
		return cover;
	}
	public void setCover(String cover) {
		this.cover = cover;
	}
	/**
	 * Checks the URL for null first, then for length, then returns it, so image null or a URL of
	 * "" both fall through to cover. With a non-empty URL that URL wins even when cover is also
	 * set, and the result is null only if the fallback cover is null too.
	 */
	public String getImageUrl(){
		return (image!=null && image.getUrl()!=null && image.getUrl().length()!=0) ? image.getUrl() : cover;
	}
	public Category getItemCategory() {
		return itemCategory;
	}
	public void setItemCategory(Category itemCategory) {
		this.itemCategory = itemCategory;
	}
	/**
	 * Long counterpart of the int setter above, for ids outside the int range.
	 */
	public void setFirstItemCategoryId(long firstItemCategoryId) {
		this.firstItemCategoryId = firstItemCategoryId;
	}
	public void setSecondItemCategoryId(long secondItemCategoryId) {
		this.secondItemCategoryId = secondItemCategoryId;
	}
	public List<YCPhoto> getItemPhotos() {
		return itemPhotos;
	}
	public void setItemPhotos(List<YCPhoto> itemPhotos) {
		this.itemPhotos = itemPhotos;
	}
	
    public List<Sku> getSkus() {
		return skus;
	}
	/**
	 * Stores the caller's list reference as is, so later changes to that list show up through
	 * getSkus.
	 */
	public void setSkus(List<Sku> skus) {
		this.skus = skus;
	}
}
