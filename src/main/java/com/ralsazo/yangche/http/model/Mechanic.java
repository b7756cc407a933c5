/*
 * Parcelable record of a mechanic's bid, location, rating and contact details. It is either built
 * empty and filled by setters, or filled in one step by the sixteen-argument constructor. To pass
 * it across an Android Parcel, writeToParcel flattens fourteen scalar fields in a fixed order, and
 * CREATOR rebuilds the object through the protected Parcel constructor, which must read them back
 * in that same order. The comments and list fields are not written, so a copy made from a Parcel
 * has both as null.
 */
package com.ralsazo.yangche.http.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;
import java.util.Map;

/**
 * 类说明：接单师傅信息
 */
public class Mechanic implements Parcelable {
    /**出价单号*/
    private String bid_id;
    /**纬度*/
    private String latitude;
    /**经度*/
    private String longitude;
    private int mc_id;
    /**技师的名字*/
    private String mc_name;
    /**认证数*/
    private int numbers;
    /**上传头像的路径*/
    private String pic_url;
    /**平均星级*/
    private float star;
    /**电话号码*/
    private String phone_num;
    /**出价价格*/
    private String price;
    /**报价单号*/
    private String trade_no;
    /**评论明细*/
    private List<CommentInfo> comments;
    /**是否关注*/
    private String isGuanZhu;
    /**人气*/
    private int renqi;
    /**固定参数*/
    private List<Map<String, Object>> list;
    /**登录状态*/
	private int login_status;
    
    /**
     * Leaves every field at its default, for filling the object through setters.
     */
    public Mechanic() {
        super();
    }
    
    /**
     * Reads values in exactly the order writeToParcel writes them, matching each type. A Parcel
     * carries no field names, so swapping, adding or removing a read without the same change there
     * shifts every later value into the wrong field.
     */
    protected Mechanic(Parcel in) {
        this.bid_id = in.readString();
        this.latitude = in.readString();
        this.longitude = in.readString();
        this.mc_id = in.readInt();
        this.mc_name = in.readString();
        this.numbers = in.readInt();
        this.pic_url = in.readString();
        this.star = in.readFloat();
        this.phone_num = in.readString();
        this.price = in.readString();
        this.trade_no = in.readString();
        this.isGuanZhu = in.readString();
        this.renqi = in.readInt();
        this.login_status = in.readInt();
    }
    
    /**
     * Sets all sixteen fields, including the two lists, which are stored as the given references.
     */
    public Mechanic(String bid_id, String latitude, String longitude,
			int mc_id, String mc_name, int numbers, String pic_url,
			float star, String phone_num, String price, String trade_no,
			List<CommentInfo> comments, String isGuanZhu, int renqi,
			List<Map<String, Object>> list, int login_status) {
		super();
		this.bid_id = bid_id;
		this.latitude = latitude;
		this.longitude = longitude;
		this.mc_id = mc_id;
		this.mc_name = mc_name;
		this.numbers = numbers;
		this.pic_url = pic_url;
		this.star = star;
		this.phone_num = phone_num;
		this.price = price;
		this.trade_no = trade_no;
		this.comments = comments;
		this.isGuanZhu = isGuanZhu;
		this.renqi = renqi;
		this.list = list;
		this.login_status = login_status;
	}

	public void setBid_id(String bid_id) {
		this.bid_id = bid_id;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public void setMc_id(int mc_id) {
		this.mc_id = mc_id;
	}

	public void setMc_name(String mc_name) {
		this.mc_name = mc_name;
	}

	public void setNumbers(int numbers) {
		this.numbers = numbers;
	}

	public void setPic_url(String pic_url) {
		this.pic_url = pic_url;
	}

	public void setStar(float star) {
		this.star = star;
	}

	public void setPhone_num(String phone_num) {
		this.phone_num = phone_num;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setTrade_no(String trade_no) {
		this.trade_no = trade_no;
	}

	public void setComments(List<CommentInfo> comments) {
		this.comments = comments;
	}

	public void setIsGuanZhu(String isGuanZhu) {
		this.isGuanZhu = isGuanZhu;
	}

	public void setRenqi(int renqi) {
		this.renqi = renqi;
	}

	public void setList(List<Map<String, Object>> list) {
		this.list = list;
	}
	
	public void setLogin_status(int login_status) {
		this.login_status = login_status;
	}

	public String getBid_id() {
		return bid_id;
	}

	public String getLatitude() {
		return latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public int getMc_id() {
		return mc_id;
	}

	public String getMc_name() {
		return mc_name;
	}

	public int getNumbers() {
		return numbers;
	}

	public String getPic_url() {
		return pic_url;
	}

	public float getStar() {
		return star;
	}

	public String getPhone_num() {
		return phone_num;
	}

	public String getPrice() {
		return price;
	}

	public String getTrade_no() {
		return trade_no;
	}

	public List<CommentInfo> getComments() {
		return comments;
	}

	public String getIsGuanZhu() {
		return isGuanZhu;
	}

	public int getRenqi() {
		return renqi;
	}

	public List<Map<String, Object>> getList() {
		return list;
	}
	
	public int getLogin_status() {
		return login_status;
	}

	/**
	 * Includes comments and list through their own toString, so the output grows with their size;
	 * null lists print as null.
	 */
	@Override
	public String toString() {
		return "Mechanic{" +
				"bid_id='" + bid_id + '\'' +
				", latitude='" + latitude + '\'' +
				", longitude='" + longitude + '\'' +
				", mc_id=" + mc_id +
				", mc_name='" + mc_name + '\'' +
				", numbers=" + numbers +
				", pic_url='" + pic_url + '\'' +
				", star=" + star +
				", phone_num='" + phone_num + '\'' +
				", price='" + price + '\'' +
				", trade_no='" + trade_no + '\'' +
				", comments=" + comments +
				", isGuanZhu='" + isGuanZhu + '\'' +
				", renqi=" + renqi +
				", list=" + list +
				", login_status=" + login_status +
				'}';
	}

	/**
	 * Returns 0 because no field holds a file descriptor, the only content flag Parcelable
	 * defines.
	 */
	@Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes fourteen fields: strings go through writeString, which accepts null, and int and
     * float values are written directly. The comments and list fields are skipped, and the flags
     * argument is not consulted.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.bid_id);
        dest.writeString(this.latitude);
        dest.writeString(this.longitude);
        dest.writeInt(this.mc_id);
        dest.writeString(this.mc_name);
        dest.writeInt(this.numbers);
        dest.writeString(this.pic_url);
        dest.writeFloat(this.star);
        dest.writeString(this.phone_num);
        dest.writeString(this.price);
        dest.writeString(this.trade_no);
        dest.writeString(this.isGuanZhu);
        dest.writeInt(this.renqi);
        dest.writeInt(this.login_status);
    }

    /**
     * Android looks up this public static CREATOR field to rebuild Mechanic objects.
     * createFromParcel hands the Parcel to the protected constructor, and newArray returns an
     * array of nulls of the requested size.
     */
    public static final Creator<Mechanic> CREATOR = new Creator<Mechanic>() {
        @Override
        public Mechanic createFromParcel(Parcel source) {
            return new Mechanic(source);
        }

        @Override
        public Mechanic[] newArray(int size) {
            return new Mechanic[size];
        }
    };
}
