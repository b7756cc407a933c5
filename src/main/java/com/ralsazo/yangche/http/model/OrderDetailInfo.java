/*
 * Holds one order's full details as plain mutable fields, each read and written through a getter
 * and setter pair with no checks, conversion or derived values. The fields cover the mechanic and
 * customer sides (ids, names, pictures, ratings), the task's state codes, times kept as strings,
 * location, cancellation and complaint records, and the money values (price, coupon, discount,
 * final payment, extra charges). No field is computed from another, so realPay, discountVal and
 * discount must be set consistently by whoever fills the object. toString is the only method that
 * reads more than one field.
 */
package com.ralsazo.yangche.http.model;

/**
 * 订单详情实体类
 * @ClassName OrderDetailInfo
 */
public class OrderDetailInfo {
	
	/**
	 * bid_id, mc_id, task_id and user_id are plain ints, so an id that was never set reads as 0
	 * and cannot be told apart from a real id of 0.
	 */
	private int      	bid_id;
	private int      	mc_id;
	private String   	mc_name;
	/**
	 * Because int fields start at 0, an object whose status was never set reads as the reserved
	 * state rather than as unknown.
	 */
	private int      	status;//任务状态：0是预约状态，1是完成状态，2是失败状态，3是进行状态，4是取消状态
	/**
	 * This code is kept apart from status, so the review state can be read alongside any task
	 * state. If it is never set it reads 0, which is neither review code.
	 */
	private int 	 	bid_status;//评价状态的任务：6是已评价，5是未评价。
	/**
	 * Times here and below (finish_time, date, commentsDate, complaint_time, call_time) are stored
	 * as strings exactly as given. Nothing parses or checks them, so ordering orders by time needs
	 * parsing by the caller.
	 */
	private String      reserveTime;//预约时间
	private String 		finish_time;
	private int         task_id;
	/**
	 * star is a double while bid_star is a float, so the two ratings have different precision and
	 * should not be compared with == across them.
	 */
	private double      star;//维修员评星
	private String      user_url;
	private String      date;
	private float       bid_star;//客户评星
	private String      pic_url;
	private String      user_name;
	/**
	 * Money fields in this class are float, so amounts such as 0.1 are not exact. Sums or
	 * comparisons of price, discountVal and realPay should be rounded before display.
	 */
	private float       price;//费用
	private String      car_model;
	private int         user_id;
	/**
	 * longitude and latitude are separate doubles. If neither is set, both read 0.0, which is
	 * itself a valid coordinate, so a missing location does not show as missing.
	 */
	private double      longitude;
	private int         counts;//完成次数
	private double      latitude;
	/**
	 * commentsDate is stored apart from date, and setting one does not change the other.
	 */
	private String      commentsDate;
	private String      comments;  //备注
	private String      rescue_type;//救援类型
	/**
	 * trade_no is a String, unlike the numeric ids, so leading zeros or letters in it are kept as
	 * set.
	 */
	private String      trade_no; //订单号
	/**
	 * Cancellation details are kept per side: the mech_ pair belongs to the mechanic and the user_
	 * pair to the customer. All four default to null until set.
	 */
	private String  	mech_cancle_type;//机械师取消原因类型（selectedMechReason）
	private String  	mech_description;//机械师取消原因描述（content）
	private String      user_cancle_type;//用户取消原因类型（selectedReason）
	private String      user_description;//用户取消原因描述（content）
	private int         complaint_status;//申诉状态：0是未申诉，1是受理中，2是申诉成功,3是申诉失败
	/**
	 * complainant holds its code as a String such as "0" or "1", not an int, so compare it with
	 * equals rather than ==.
	 */
	private String      complainant;//申诉人  0-机械师，1-用户
	private String      complaint_comment;//申诉备注
	private String      complaint_time;//申诉时间
	/**
	 * seriesType also holds its code as a String. seriesTypeMsg is set separately and is not
	 * derived from it in this class.
	 */
	private String 		seriesType;//(0--取消好评，1--好评，2--合格，3--差评)
	private String      seriesTypeMsg;//类型对应的文字描述
	
	/**
	 * reduce and useLimit are int amounts, so a coupon value below one unit can only be held in
	 * youHuiQuanMoney.
	 */
	private float       youHuiQuanMoney;//优惠券减免金钱  ---老
	private int         reduce; //优惠券面额
	private int         useLimit; //优惠券最低使用金额
	
	private float       discountVal; //优惠金额
	private float       realPay; //用户最终支付金额
	/**
	 * discount is stored as given. Nothing here applies it to price, so changing price or discount
	 * never updates realPay or discountVal.
	 */
	private float       discount; //折扣：9折  传无折扣显示折扣100
	
	private String call_time;
	
	/**
	 * These two amounts are only stored and returned. No code here adds them to price or realPay.
	 */
	private float    xiaoFei;//消费：元
	private float    daiShouKuan;//代收款   元 
	
	/**
	 * focuse is an int flag here, while UserStatus keeps the same flag as a String.
	 */
	private int focuse;//机械师是否关注(0--未关注，1--已关注)
	
	/**
	 * comment and comments are two distinct fields with their own accessors, and setting one
	 * leaves the other unchanged.
	 */
	private String comment;//评论
	
	/**
	 * complaint_time_status is set on its own. Nothing here works out the 24-hour window from
	 * complaint_time.
	 */
	private int complaint_time_status;//申诉时间标识 0--24小时内 1--24小时外
	
	public int getBid_id(){
		return bid_id;
	}
	
	public void setBid_id(int bid_id){
		this.bid_id=bid_id;
	}
	
	public int getMc_id(){
		return mc_id;
	}
	
	public void setMc_id(int mc_id){
		this.mc_id=mc_id;
	}
	
	public String getMc_name(){
		return mc_name;
	}
	
	public void setMc_name(String mc_name){
		this.mc_name=mc_name;
	}
	
	public int getStatus(){
		return status;
	}
	
	public void setStatus(int status){
		this.status=status;
	}
	
	public int getBid_status() {
		return bid_status;
	}
	
	public void setBid_status(int bid_status) {
		this.bid_status = bid_status;
	}

    public String getFinish_time() {
        return finish_time;
    }

    public void setFinish_time(String finish_time) {
        this.finish_time = finish_time;
    }

    public int getTask_id(){
		return task_id;
	}
	
	public void setTask_id(int task_id){
		this.task_id=task_id;
	}
	
	public double getStar(){
		return star;
	}
	
	public void setStar(double star){
		this.star=star;
	}
	
	public String getUser_url(){
		return user_url;
	}
	
	public void setUser_url(String user_url){
		this.user_url=user_url;
	}
	
	public String getDate(){
		return date;
	}
	
	public void setDate(String date){
		this.date=date;
	}
	
	public float getBid_star(){
		return bid_star;
	}
	
	public void setBid_star(float bid_star){
		this.bid_star=bid_star;
	}
	
	public String getPic_url(){
		return pic_url;
	}
	
	public void setPic_url(String pic_url){
		this.pic_url=pic_url;
	}
	
	public String getUser_name(){
		return user_name;
	}
	
	public void setUser_name(String user_name){
		this.user_name=user_name;
	}

    public float getPrice(){
		return price;
	}
	
	public void setPrice(float price){
		this.price=price;
	}
	
	public String getCar_model() {
		return car_model;
	}

	public void setCar_model(String car_model) {
		this.car_model = car_model;
	}

	public int getUser_id(){
		return user_id;
	}

	public void setUser_id(int user_id){
		this.user_id=user_id;
	}
	
	public double getLongitude(){
		return longitude;
	}

	public void setLongitude(double longitude){
		this.longitude=longitude;
	}

	public int getCounts(){
		return counts;
	}
	
	public void setCounts(int counts){
		this.counts=counts;
	}
	
	public double getLatitude(){
		return latitude;
	}

	public void setLatitude(double latitude){
		this.latitude=latitude;
	}
	
	public String getCommentsDate(){
		return commentsDate;
	}
	
	public void setCommentsDate(String commentsDate){
		this.commentsDate=commentsDate;
	}
	
	public String getComments(){
		return comments;
	}
	
	public void setComments(String comments){
		this.comments=comments;
	}

	public String getRescue_type() {
		return rescue_type;
	}

	public void setRescue_type(String rescue_type) {
		this.rescue_type = rescue_type;
	}

	public String getTrade_no() {
		return trade_no;
	}

	public void setTrade_no(String trade_no) {
		this.trade_no = trade_no;
	}

	public String getMech_cancle_type() {
		return mech_cancle_type;
	}

	public void setMech_cancle_type(String mech_cancle_type) {
		this.mech_cancle_type = mech_cancle_type;
	}

	public String getMech_description() {
		return mech_description;
	}

	public void setMech_description(String mech_description) {
		this.mech_description = mech_description;
	}

	public String getUser_cancle_type() {
		return user_cancle_type;
	}

	public void setUser_cancle_type(String user_cancle_type) {
		this.user_cancle_type = user_cancle_type;
	}

	public String getUser_description() {
		return user_description;
	}

	public void setUser_description(String user_description) {
		this.user_description = user_description;
	}

	public int getComplaint_status() {
		return complaint_status;
	}

	public void setComplaint_status(int complaint_status) {
		this.complaint_status = complaint_status;
	}

	public String getComplainant() {
		return complainant;
	}

	public void setComplainant(String complainant) {
		this.complainant = complainant;
	}

	public String getComplaint_comment() {
		return complaint_comment;
	}

	public void setComplaint_comment(String complaint_comment) {
		this.complaint_comment = complaint_comment;
	}

	public String getComplaint_time() {
		return complaint_time;
	}

	public void setComplaint_time(String complaint_time) {
		this.complaint_time = complaint_time;
	}

	public String getSeriesType() {
		return seriesType;
	}

	public void setSeriesType(String seriesType) {
		this.seriesType = seriesType;
	}

	public String getSeriesTypeMsg() {
		return seriesTypeMsg;
	}

	public void setSeriesTypeMsg(String seriesTypeMsg) {
		this.seriesTypeMsg = seriesTypeMsg;
	}

	public float getYouHuiQuanMoney() {
		return youHuiQuanMoney;
	}

	public void setYouHuiQuanMoney(float youHuiQuanMoney) {
		this.youHuiQuanMoney = youHuiQuanMoney;
	}

	public int getReduce() {
		return reduce;
	}

	public void setReduce(int reduce) {
		this.reduce = reduce;
	}

	public int getUseLimit() {
		return useLimit;
	}

	public void setUseLimit(int useLimit) {
		this.useLimit = useLimit;
	}

	public float getDiscountVal() {
		return discountVal;
	}

	public void setDiscountVal(float discountVal) {
		this.discountVal = discountVal;
	}

	public float getRealPay() {
		return realPay;
	}

	public void setRealPay(float realPay) {
		this.realPay = realPay;
	}

	public float getDiscount() {
		return discount;
	}

	public void setDiscount(float discount) {
		this.discount = discount;
	}

	public String getReserveTime() {
		return reserveTime;
	}

	public void setReserveTime(String reserveTime) {
		this.reserveTime = reserveTime;
	}

	public float getXiaoFei() {
		return xiaoFei;
	}

	public void setXiaoFei(float xiaoFei) {
		this.xiaoFei = xiaoFei;
	}

	public float getDaiShouKuan() {
		return daiShouKuan;
	}

	public void setDaiShouKuan(float daiShouKuan) {
		this.daiShouKuan = daiShouKuan;
	}

	public void setFocuse(int focuse) {
		this.focuse = focuse;
	}

	public int getFocuse() {
		return focuse;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getComment() {
		return comment;
	}

	public void setCall_time(String call_time) {
		this.call_time = call_time;
	}

	public String getCall_time() {
		return call_time;
	}

	public void setComplaint_time_status(int complaint_time_status) {
		this.complaint_time_status = complaint_time_status;
	}

	public int getComplaint_time_status() {
		return complaint_time_status;
	}

	@Override
	public String toString() {
		// Fields print in a fixed order, but call_time, focuse, comment and complaint_time_status
		// are left out, so those four never appear in this output.
		return "OrderDetailInfo [bid_id=" + bid_id + ", mc_id=" + mc_id
				+ ", mc_name=" + mc_name + ", status=" + status
				+ ", bid_status=" + bid_status + ", reserveTime=" + reserveTime
				+ ", finish_time=" + finish_time + ", task_id=" + task_id
				+ ", star=" + star + ", user_url=" + user_url + ", date="
				+ date + ", bid_star=" + bid_star + ", pic_url=" + pic_url
				+ ", user_name=" + user_name + ", price=" + price
				+ ", car_model=" + car_model + ", user_id=" + user_id
				+ ", longitude=" + longitude + ", counts=" + counts
				+ ", latitude=" + latitude + ", commentsDate=" + commentsDate
				+ ", comments=" + comments + ", rescue_type=" + rescue_type
				+ ", trade_no=" + trade_no + ", mech_cancle_type="
				+ mech_cancle_type + ", mech_description=" + mech_description
				+ ", user_cancle_type=" + user_cancle_type
				+ ", user_description=" + user_description
				+ ", complaint_status=" + complaint_status + ", complainant="
				+ complainant + ", complaint_comment=" + complaint_comment
				+ ", complaint_time=" + complaint_time + ", seriesType="
				+ seriesType + ", seriesTypeMsg=" + seriesTypeMsg
				+ ", youHuiQuanMoney=" + youHuiQuanMoney + ", reduce=" + reduce
				+ ", useLimit=" + useLimit + ", discountVal=" + discountVal
				+ ", realPay=" + realPay + ", discount=" + discount
				+ ", xiaoFei=" + xiaoFei + ", daiShouKuan=" + daiShouKuan + "]";
	}
	
}
