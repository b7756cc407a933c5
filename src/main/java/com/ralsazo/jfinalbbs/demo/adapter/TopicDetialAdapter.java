/*
 * Binds each reply of one topic to a list row: nickname, time, a badge for the topic author,
 * avatar, up to four reply images and four quoted images, quoted text, and HTML content with
 * inline images. Row views are cached in a holder tagged on the recycled view, so every bind must
 * reset visibility and listeners. The reply, avatar and report/delete buttons first pass
 * isLoginAndLogin. Delete goes through deleteReplay, which asks for confirmation and sends a GET
 * request. On code 200 it removes the reply from the shared list and fires DeleteReplayCallBack.
 */
package com.ralsazo.jfinalbbs.demo.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsazo.callback.ICallBack;
import com.ralsazo.dataprocess.ToastUtil;
import com.ralsazo.dataprocess.view.CircleImageView;
import com.ralsazo.jfinalbbs.api.entity.Reply;
import com.ralsazo.jfinalbbs.demo.R;
import com.ralsazo.jfinalbbs.demo.util.HtmlImageGetter;
import com.ralsazo.jfinalbbs.demo.util.HtmlImageUtils;
import com.ralsazo.jfinalbbs.demo.util.MyTagHandler;
import com.ralsazo.jfinalbbs.demo.util.Tools;
import com.ralsazo.jfinalbbs.demo.view.activity.BaseActivity;
import com.ralsazo.jfinalbbs.demo.view.activity.MySelfInfoActivity;
import com.ralsazo.jfinalbbs.demo.view.activity.ReplayActivity;
import com.ralsazo.jfinalbbs.demo.view.activity.ReporytActivity;
import com.ralsazo.jfinalbbs.demo.view.activity.UserInfoActivity;
import com.ralsazo.dataprocess.volley.RequestManager;
import com.ralsazo.request.HttpVolleyUtils;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * @描述：帖子详情adapter
 */

public class TopicDetialAdapter extends BaseAdapter {

    /**
     * Topic id, passed as an extra to the reply and report screens.
     */
    private String tid;
    /**
     * Id of the topic's author; a reply whose author id equals it shows the badge.
     */
    private String authorId;
    /**
     * Called only after the server answers code 200 and the reply has been removed from the list.
     */
    private DeleteReplayCallBack drcb;

    /**
     * xUtils loader used for the avatar and for every reply and quote thumbnail.
     */
    BitmapUtils bitmapUtils;

    /**
     * The list is kept by reference, so the removal in deleteReplay changes the same list the
     * caller holds and getCount reads. The reply button calls startActivityForResult on context,
     * which is why it is a BaseActivity.
     */
    public TopicDetialAdapter(BaseActivity context, List<Reply> replies, String tid, String authorId, DeleteReplayCallBack drcb) {
        this.context = context;
        this.replies = replies;
        this.tid = tid;
        this.authorId = authorId;
        this.drcb = drcb;
        bitmapUtils = new BitmapUtils(context);
    }

    private List<Reply> replies;
    private BaseActivity context;

    @Override
    public int getCount() {
        return replies.size();
    }

    @Override
    public Object getItem(int position) {
        return replies.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids of later rows shift down by one after a reply is
        // deleted.
        return position;
    }

    /**
     * Fills one row from replies.get(position), creating the holder only for a fresh view. Because
     * views are recycled, each visibility, text, image and listener below is set on every call, or
     * a row would keep the previous reply's state.
     */
    @SuppressLint("NewApi")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        viewHolder holder;

        // Inflation and the findViewById lookups happen once per row view; later binds reuse the
        // tagged holder.
        if (convertView == null) {

            convertView = View.inflate(context, R.layout.f_item_topicdetial, null);
            holder = new viewHolder();
            holder.tvTime = (TextView) convertView.findViewById(R.id.tv_shijian_TopicDetial);
            holder.tvNickname = (TextView) convertView.findViewById(R.id.tvTopicDetialNickName);
            holder.tvContent = (TextView) convertView.findViewById(R.id.tvTopicDetialContent);
            holder.ivAvatar = (com.ralsazo.dataprocess.view.CircleImageView) convertView.findViewById(R.id.ivTopicDetialAvatar);
            //设置默认头像
            holder.ivAvatar.setDefaultImageResId(R.mipmap.f_header_default);
            holder.ivAvatar.setErrorImageResId(R.mipmap.f_header_default);
            holder.tv_isLouZhu_TopicDetial = (TextView) convertView.findViewById(R.id.tv_isLouZhu_TopicDetial);
            holder.ivReplay = (ImageView) convertView.findViewById(R.id.iv_huifu_TopicDetial);
            holder.ivReport = (ImageView) convertView.findViewById(R.id.iv_jubao_TopicDetial);
            holder.tvReport = (TextView) convertView.findViewById(R.id.tv_jubao_TopicDetial);
            holder.rlQuote = (RelativeLayout) convertView.findViewById(R.id.rlquote_topicdetial);
            holder.tvNickName = (TextView) convertView.findViewById(R.id.tvReplayNickName_topicdetial);
            holder.tvQuoteContent = (TextView) convertView.findViewById(R.id.tvQuoteContent_topicdetial);
            holder.llReplay = (LinearLayout) convertView.findViewById(R.id.ll_replay_images);
            holder.llQuote = (LinearLayout) convertView.findViewById(R.id.ll_comment_images);
            holder.iv_comment_image1 = (ImageView) convertView.findViewById(R.id.iv_comment_image1);
            holder.iv_comment_image2 = (ImageView) convertView.findViewById(R.id.iv_comment_image2);
            holder.iv_comment_image3 = (ImageView) convertView.findViewById(R.id.iv_comment_image3);
            holder.iv_comment_image4 = (ImageView) convertView.findViewById(R.id.iv_comment_image4);

            // Collecting the four slots in a list lets the image loops address them by index 0 to
            // 3.
            holder.listCommentImages = new ArrayList<>();
            holder.listCommentImages.add(holder.iv_comment_image1);
            holder.listCommentImages.add(holder.iv_comment_image2);
            holder.listCommentImages.add(holder.iv_comment_image3);
            holder.listCommentImages.add(holder.iv_comment_image4);


            holder.iv_replay_image1 = (ImageView) convertView.findViewById(R.id.iv_replay_image1);
            holder.iv_replay_image2 = (ImageView) convertView.findViewById(R.id.iv_replay_image2);
            holder.iv_replay_image3 = (ImageView) convertView.findViewById(R.id.iv_replay_image3);
            holder.iv_replay_image4 = (ImageView) convertView.findViewById(R.id.iv_replay_image4);

            holder.listReplayImages = new ArrayList<>();
            holder.listReplayImages.add(holder.iv_replay_image1);
            holder.listReplayImages.add(holder.iv_replay_image2);
            holder.listReplayImages.add(holder.iv_replay_image3);
            holder.listReplayImages.add(holder.iv_replay_image4);

            convertView.setTag(holder);
        }
        // For a recycled view this returns the holder stored when it was first inflated.
        holder = (viewHolder) convertView.getTag();

        final Reply reply = replies.get(position);
        holder.tvTime.setText(reply.getIn_time());
        holder.tvNickname.setText(reply.getNickname());

        // INVISIBLE rather than GONE keeps the badge's space, so the row layout does not shift
        // between rows.
        if (reply.getAuthor_id().equals(authorId)) {
            holder.tv_isLouZhu_TopicDetial.setVisibility(View.VISIBLE);
        } else {
            holder.tv_isLouZhu_TopicDetial.setVisibility(View.INVISIBLE);
        }

        holder.ivReplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the reply screen only for a fully logged-in user; request code 101 lets
                // the host activity recognise the result.
                if (isLoginAndLogin()) {
                    Intent intent = new Intent(context, ReplayActivity.class);
                    intent.putExtra("tid", tid);
                    intent.putExtra("replyid", reply.getId());
                    context.startActivityForResult(intent, 101);
                }
            }
        });

        // 点击进入联系人详情
        holder.ivAvatar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (isLoginAndLogin()) {
                    Intent intent = null;
                    // Tapping your own avatar opens your own profile with no extra; any other
                    // author's profile gets that author's id.
                    if (reply.getAuthor_id().equals(Tools.getId(context))) {
                        intent = new Intent(context, MySelfInfoActivity.class);
                    } else {
                        intent = new Intent(context, UserInfoActivity.class);
                        intent.putExtra("id", reply.getAuthor_id());
                    }
                    context.startActivity(intent);
                }
            }
        });

        //自己的回复显示删除图标，否则显示举报图标
        if (Tools.isAppLogin(context) && !TextUtils.isEmpty(Tools.getPhone(context)) && !TextUtils.isEmpty(Tools.getId(context))
                && !TextUtils.isEmpty(Tools.getToken(context)) && reply.getAuthor_id().equals(Tools.getId(context))) {
            // The delete look needs the same four login checks as isLoginAndLogin plus authorship;
            // if any value is missing, the row shows the report look.
            holder.ivReport.setImageResource(R.mipmap.f_delete_replay);
            holder.tvReport.setText("删除");
        } else {
            holder.ivReport.setImageResource(R.mipmap.f_report);
            holder.tvReport.setText("举报");
        }
        // The tap re-checks login, which may open the login screen, then picks delete or report by
        // comparing the author id with the current user id.
        holder.ivReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (isLoginAndLogin()) {
                    if (reply.getAuthor_id().equals(Tools.getId(context))) {
                        deleteReplay(position);
                    } else {
                        Intent intent = new Intent(context, ReporytActivity.class);
                        intent.putExtra("reporteder_id", reply.getAuthor_id());
                        intent.putExtra("reportTopicId", tid);
                        intent.putExtra("reportReplayId", reply.getId());
                        intent.putExtra("nick_name", reply.getNickname());
                        // When the reply contains an image, a placeholder text goes to the report
                        // screen instead of the raw content.
                        if (HtmlImageUtils.IsExistsImage(reply.getContent())) {
                            intent.putExtra("reported_content", "内容无法显示");
                        } else {
                            intent.putExtra("reported_content", reply.getContent());
                        }
                        context.startActivity(intent);
                    }
                }
            }
        });

        bitmapUtils.display(holder.ivAvatar, reply.getAvatar());
        holder.ivAvatar.setImageUrl(reply.getAvatar(), RequestManager.getImageLoader());

        //论坛回帖图片的显示

        if (reply.getImageurl() != null && reply.getImageurl().size() > 0) {
            // Shown only when at least one reply image URL exists; otherwise the branch at the end
            // hides the whole strip.
            holder.llReplay.setVisibility(View.VISIBLE);

            int count;
            // Caps the slots used at four. For example, 6 URLs give count 4, and 2 URLs give count
            // 2, so slots 2 and 3 are hidden.
            if (reply.getImageurl().size() > 4) {
                count = 4;
            } else {
                count = reply.getImageurl().size();
            }

            // The loop runs over all four slots, not just count, so that slots left over from a
            // recycled row are hidden.
            for (int i = 0; i < 4; i++) {

                if (i < count) {
                    holder.listReplayImages.get(i).setVisibility(View.VISIBLE);
                    bitmapUtils.display(holder.listReplayImages.get(i), reply.getImageurl().get(i));



                    // A final copy of i, so the listener records which thumbnail was tapped.
                    final int imageIndex = i;
                    holder.listReplayImages.get(i).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Class<?> showBigImageActivity = null;
                            try {
                                // The viewer activity is looked up by name at run time; if the
                                // class is absent, the stack trace is printed and nothing opens.
                                showBigImageActivity = Class.forName("com.ralsazo.chebymall.activity.ViewPagerActivity");
                                Intent intent = new Intent(context, showBigImageActivity);

                                if (reply.getImageurl() != null && reply.getImageurl().size() > 0) {

                                    // The full URL list is sent, including any beyond the four
                                    // shown, along with the tapped index as the starting page.
                                    String[] urls = reply.getImageurl().toArray(new String[reply.getImageurl().size()]);
                                    intent.putExtra("urls", urls);
                                    intent.putExtra("position", imageIndex);
                                    context.startActivity(intent);
                                }
                            } catch (ClassNotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                    });

                } else {
                    holder.listReplayImages.get(i).setVisibility(View.GONE);
                }
            }


        } else { //无图片则隐藏
            holder.llReplay.setVisibility(View.GONE);
        }

        //引用回帖的图片的显示

        if (reply.getQuote_imageurl() != null && reply.getQuote_imageurl().size() > 0) {
            holder.llQuote.setVisibility(View.VISIBLE);

            int count;
            if (reply.getQuote_imageurl().size() > 4) {
                count = 4;
            } else {
                count = reply.getQuote_imageurl().size();
            }

            // Mirrors the reply-image loop for the quoted reply's images: at most four slots
            // filled and the rest hidden.
            for (int i = 0; i < 4; i++) {

                if (i < count) {
                    holder.listCommentImages.get(i).setVisibility(View.VISIBLE);
                    bitmapUtils.display(holder.listCommentImages.get(i), reply.getQuote_imageurl().get(i));



                    final int imageIndex = i;
                    holder.listCommentImages.get(i).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Class<?> showBigImageActivity = null;
                            try {
                                // Same run-time lookup of the viewer as for reply images; a
                                // missing class leaves the tap without effect.
                                showBigImageActivity = Class.forName("com.ralsazo.chebymall.activity.ViewPagerActivity");
                                Intent intent = new Intent(context, showBigImageActivity);

                                if (reply.getQuote_imageurl() != null && reply.getQuote_imageurl().size() > 0) {

                                    String[] urls = reply.getQuote_imageurl().toArray(new String[reply.getQuote_imageurl().size()]);
                                    intent.putExtra("urls", urls);
                                    intent.putExtra("position", imageIndex);
                                    context.startActivity(intent);
                                }
                            } catch (ClassNotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                    });


                } else {
                    holder.listCommentImages.get(i).setVisibility(View.GONE);
                }
            }


        } else { //无图片则隐藏
            holder.llQuote.setVisibility(View.GONE);
        }

        //引用消息显示
        if (TextUtils.isEmpty(reply.getQuote_content()) || reply.getQuote_content().equals("null")) { //无引用则隐藏
            // An empty quote or the literal text "null" counts as no quote.
            holder.rlQuote.setVisibility(View.GONE);
        } else {

            holder.rlQuote.setVisibility(View.VISIBLE);
            holder.tvNickName.setText(reply.getQuote_author_nickname() + ":");


            Spanned sp1;
            // Converts the quoted HTML to plain text; when nothing is left, for example a quote of
            // images only, a placeholder is shown instead.
            String imageString1 = HtmlImageUtils.HtmlToText(reply.getQuote_content());
            if (TextUtils.isEmpty(imageString1)) { //如果图片过滤下来是空
                holder.tvQuoteContent.setText("内容无法显示");
            } else {
                sp1 = Html.fromHtml(imageString1, null, null);
                holder.tvQuoteContent.setText(sp1);
            }

        }

        Spanned sp;
        // The content goes through HtmlImageLinefeed, then Html.fromHtml. There HtmlImageGetter
        // shows defaultDrawable for each img tag and MyTagHandler handles any tag the framework
        // does not know.
        String imageString = HtmlImageUtils.HtmlImageLinefeed(reply.getContent());
        Drawable defaultDrawable = context.getResources().getDrawable(R.mipmap.f_defaultimage);
        Html.TagHandler myTagHandler = new MyTagHandler(context);
        sp = Html.fromHtml(imageString, new HtmlImageGetter(holder.tvContent, defaultDrawable),
                myTagHandler);
        holder.tvContent.setText(sp);
        // 开启超链接标签的使用
        holder.tvContent.setMovementMethod(LinkMovementMethod.getInstance());

        return convertView;
    }

    /**
     * 判断是否登录并且手机号绑定了，未登录则打开登录页
     */
    private boolean isLoginAndLogin() {
        // Checks in order: app login, a bound phone number, then a non-empty user id and token.
        // Only when all pass does it return true; each earlier failure shows its own toast and
        // returns false.
        boolean isLogin = false;
        if (Tools.isAppLogin(context)) { // 判断是否登录

            if (TextUtils.isEmpty(Tools.getPhone(context))) {
                ToastUtil.showLong(context, "未绑定手机号暂时不支持论坛操作");
            } else {
                if (TextUtils.isEmpty(Tools.getId(context)) || TextUtils.isEmpty(Tools.getToken(context))) {
                    Toast.makeText(context, "用户未成功登录", Toast.LENGTH_SHORT).show();
                } else {
                    isLogin = true;
                }
            }
        } else {
            // Not logged in opens the login screen and returns false, so the calling click does
            // nothing more.
            Tools.openLonginActivity(context);
        }
        return isLogin;
    }

    /**
     * 是否登录
     */
    private boolean isLogin() {
        // Same checks and toasts as isLoginAndLogin, except that a logged-out user gets false
        // without the login screen.
        boolean isLogin = false;
        if (Tools.isAppLogin(context)) { // 判断是否登录

            if (TextUtils.isEmpty(Tools.getPhone(context))) {
                ToastUtil.showLong(context, "未绑定手机号暂时不支持论坛操作");
            } else {
                if (TextUtils.isEmpty(Tools.getId(context)) || TextUtils.isEmpty(Tools.getToken(context))) {
                    Toast.makeText(context, "用户未成功登录", Toast.LENGTH_SHORT).show();
                } else {
                    isLogin = true;
                }
            }
        }
        return isLogin;
    }

    /**
     * 删除回复操作
     *
     * @param position
     */
    private void deleteReplay(final int position) {
        // The reply is captured now, before the dialog shows, so the later removal targets this
        // object even if positions change meanwhile.
        final Reply target = replies.get(position);
        // Uses the Holo light dialog theme; the cancel button has no listener and only dismisses.
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
        builder.setMessage("是否删除该条评论");
        builder.setNegativeButton("取消", null);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The progress dialog opened here is closed in both the success and the failure
                // callbacks.
                Tools.showProgressDialog(context, "删除中...", true);
                HttpVolleyUtils httpVolleyUtils = new HttpVolleyUtils();
                // Token and reply id travel as query parameters of a GET request.
                String url = "https://bbs.example/api/reply/delete?token=" + Tools.getToken(context)
                        + "&id=" + target.getId();
                httpVolleyUtils.sendGETRequest(context, url, null, new ICallBack() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {

                        Tools.closeProgressDialog();
                        // optInt yields 0 when "code" is missing, which takes the failure branch.
                        int code = jsonObject.optInt("code");
                        if (code == 200) {
                            ToastUtil.showLong(context, "删除成功");
                            // The entry removed is the reply object captured when delete was
                            // tapped.
                            replies.remove(target);
                            // The adapter does not call notifyDataSetChanged itself, so refreshing
                            // the list is left to this callback.
                            drcb.onDrcbResult();
                        } else {
                            ToastUtil.showLong(context, "删除失败");
                        }
                    }

                    @Override
                    public void onFailure() {

                        Tools.closeProgressDialog();
                        ToastUtil.showLong(context, "删除失败");
                    }
                });

            }
        });
        builder.create().show();

    }


    /**
     * 删除成功回调接口
     */
    public interface DeleteReplayCallBack {
        /**
         * Fired once per successful delete, after the reply is gone from the list.
         */
        void onDrcbResult();
    }


    /**
     * Caches the row's views. The two four-slot image lists are filled in index order from the
     * matching numbered fields.
     */
    class viewHolder {
        com.ralsazo.dataprocess.view.CircleImageView ivAvatar;
        TextView tvTime;
        TextView tvNickname;
        TextView tvReplay;
        TextView tvReport;
        TextView tvContent;
        TextView tv_isLouZhu_TopicDetial;
        RelativeLayout rlQuote;
        TextView tvNickName;
        TextView tvQuoteContent;
        LinearLayout llReplay;
        LinearLayout llQuote;
        ArrayList<ImageView> listReplayImages;
        ImageView ivReplay;
        ImageView ivReport;


        ArrayList<ImageView> listCommentImages;
        ImageView iv_comment_image1;
        ImageView iv_comment_image2;
        ImageView iv_comment_image3;
        ImageView iv_comment_image4;

        ImageView iv_replay_image1;
        ImageView iv_replay_image2;
        ImageView iv_replay_image3;
        ImageView iv_replay_image4;
    }
}
