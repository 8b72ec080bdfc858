/*
 * Centred short toast with a custom layout that holds an image, a main text and a second text.
 * setContent picks one of five arrangements by type constant. Each arrangement sets the three
 * views' visibility, fills the image and text, rebuilds the RelativeLayout params for the text,
 * image and first row, and then calls show(), so one call both lays out and displays the toast.
 * Side-by-side layouts measure both views and centre the shorter one vertically against the
 * taller.
 */
package com.lib.view;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lib.R;

public class BaseToast extends Toast {
    public static final int NO_IMG = -1;
    public static final int TYPE_TWO_ROW_IMG_STR_STR = 1; //上方左边Img，右边是2行文字
    public static final int TYPE_ONE_ROW_IMG_STR = 2; //左边Img，右边是1行文字
    public static final int TYPE_ONE_ROW_STR = 3; //1行文字
    public static final int TYPE_ONE_ROW_IMG = 4; //1个Img
    public static final int TYPE_TWO_ROW_IMG_STR = 5; //上方img，下方文字

    private View view;
    private TextView toastText, toastTextBImg; //toastTextBImg为图片下方文字
    private ImageView toastImg;
    private RelativeLayout firstRow;

    public BaseToast(Context context) {
        super(context);
        setGravity(Gravity.CENTER, 0, 0);
        setDuration(Toast.LENGTH_SHORT);
        LayoutInflater inflate = LayoutInflater.from(context);
        // If inflation fails, the view fields stay null and the helpers' null checks skip them.
        if (inflate != null) {
            view = inflate.inflate(R.layout.app_toast, null);
            setView(view);
            initView(context);
        }
    }

    private void initView(Context ctx) {
        if (view != null) {
            WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
            int screenWidth = wm.getDefaultDisplay().getWidth();
            int screenHeight = wm.getDefaultDisplay().getHeight();
            toastImg = view.findViewById(R.id.app_toast_img);
            firstRow = view.findViewById(R.id.app_toast_first_row);
            toastText = view.findViewById(R.id.app_toast_text);
            toastTextBImg = view.findViewById(R.id.app_toast_text_below_img);
            // Caps both texts at two thirds of the screen width, for example 720 pixels on a
            // 1080-pixel-wide screen, so longer messages wrap.
            toastText.setMaxWidth(screenWidth * 2 / 3);
            toastTextBImg.setMaxWidth(screenWidth * 2 / 3);
        }
    }

    /*
    * 统一设置入口 type: toast 组装的类型,toastImgId:toast左侧的icon,txt:主要描述文字信息,txtOtherLine:主要信息下方的补充描述
    * */
    public void setContent(int type, int toastImgId, String txt, String txtOtherLine) {
        // TYPE_ONE_ROW_IMG and TYPE_TWO_ROW_IMG_STR ignore txt, and the latter shows txtOtherLine
        // under the image. An unknown type neither changes nor shows the toast.
        switch (type) {
            case TYPE_TWO_ROW_IMG_STR_STR: setHorizontalContent(toastImgId, txt, txtOtherLine); break;
            case TYPE_ONE_ROW_IMG_STR: setHorizontalContent(toastImgId, txt); break;
            case TYPE_ONE_ROW_STR: setHorizontalContent(txt); break;
            case TYPE_ONE_ROW_IMG: setHorizontalContent(toastImgId); break;
            case TYPE_TWO_ROW_IMG_STR: setVerticalContent(toastImgId, txtOtherLine); break;
            default: break;
        }
    }

    public void setHorizontalContent(int imgResId, String string, String otherString) {
        //显示2行的文字+左边图标
        setWidgetVisible(View.VISIBLE, View.VISIBLE, View.VISIBLE);
        if (toastImg != null) {
            toastImg.setImageResource(imgResId);
        }
        // A null string leaves that view's previous text in place while the view stays visible.
        setText(toastText, string);
        setText(toastTextBImg, otherString);
        // 10 is the gap in pixels between the image and the text.
        setTextAndImgParams(10);
        show();
    }

    public void setHorizontalContent(int imgResId, String string) {
        //显示水平方向 图标+文字
        setWidgetVisible(View.VISIBLE, View.VISIBLE, View.GONE);
        if (toastImg != null) {
            toastImg.setImageResource(imgResId);
        }
        setText(toastText, string);
        setTextAndImgParams(10);
        show();
    }

    public void setHorizontalContent(String string) {
        //只显示文字
        setWidgetVisible(View.GONE, View.VISIBLE, View.GONE);
        setText(toastText, string);
        // Fresh params with CENTER_IN_PARENT drop the margins and alignment left by earlier
        // image-and-text layouts.
        setToastTextLayoutParams(0, 0, 0, 0, RelativeLayout.CENTER_IN_PARENT);
        show();
    }

    public void setHorizontalContent(int imgId) {
        //只显示图片
        setWidgetVisible(View.VISIBLE, View.GONE, View.GONE);
        if (toastImg != null) {
            toastImg.setImageResource(imgId);
        }
        setToastImgLayoutParams(0, 0, 0,0, RelativeLayout.CENTER_IN_PARENT);
        show();
    }

    public void setVerticalContent(int imgId, String string) {
        //垂直方向 上面图片+下方文字
        setWidgetVisible(View.VISIBLE, View.GONE, View.VISIBLE);
        setText(toastTextBImg, string);
        if (toastImg != null) {
            toastImg.setImageResource(imgId);
        }
        // A 5-pixel bottom margin separates the image from the caption below it, and the first row
        // is centred horizontally.
        setToastImgLayoutParams(0, 0, 0, 5, RelativeLayout.CENTER_IN_PARENT);
        setFirstRowLayoutParams(RelativeLayout.CENTER_HORIZONTAL);
        show();
    }

    private void setTextAndImgParams(int w) {
        // Measures the current content, so the text and image must already be set, as every caller
        // does.
        int textHeight = getViewWidthOrHeight(toastText, false);
        int imgHeight = getViewWidthOrHeight(toastImg, false);
        int imgWidth = getViewWidthOrHeight(toastImg, true);

        // Splits the height difference into equal top and bottom margins on the shorter view. For
        // example, text 40 high and an image 60 high give the text 10 above and below. The text's
        // left margin of w plus the image width places it w pixels right of the image.
        if (textHeight <= imgHeight) { //以toastImg为基准
            setToastTextLayoutParams(w + imgWidth, (imgHeight - textHeight) / 2, 0, (imgHeight - textHeight) / 2, RelativeLayout.ALIGN_RIGHT);
            setToastImgLayoutParams(0, 0, 0, 0, RelativeLayout.ALIGN_LEFT);
        } else {
            setToastTextLayoutParams(w + imgWidth, 0, 0, 0, RelativeLayout.ALIGN_RIGHT);
            setToastImgLayoutParams(0, (textHeight - imgHeight) / 2, 0,  (textHeight - imgHeight) / 2, RelativeLayout.ALIGN_LEFT);
        }
        setFirstRowLayoutParams(RelativeLayout.ALIGN_LEFT);
    }

    private void setToastTextLayoutParams(int textLeftMargin, int textTopMargin, int textRightMargin, int textBottomMargin, int rule) {
        if (toastText != null) {
            // New params on each call, so rules and margins from a previous arrangement never
            // carry over.
            RelativeLayout.LayoutParams textLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            textLp.setMargins(textLeftMargin, textTopMargin, textRightMargin, textBottomMargin);
            textLp.addRule(rule);
            toastText.setLayoutParams(textLp);
        }
    }

    private void setToastImgLayoutParams(int imgLeftMargin, int imgTopMargin, int imgRightMargin, int imgBottomMargin, int rule) {
        if (toastImg != null) {
            RelativeLayout.LayoutParams toastImgLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            toastImgLP.addRule(rule);
            toastImgLP.setMargins(imgLeftMargin, imgTopMargin, imgRightMargin, imgBottomMargin);
            toastImg.setLayoutParams(toastImgLP);
        }
    }

    private void setFirstRowLayoutParams(int rule) {
        if (firstRow != null) {
            RelativeLayout.LayoutParams layoutFirstRowLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutFirstRowLp.addRule(rule);
            firstRow.setLayoutParams(layoutFirstRowLp);
        }
    }

    private void setWidgetVisible(int img, int text, int otherText) {
        setVisible(toastText, text);
        setVisible(toastImg, img);
        setVisible(toastTextBImg, otherText);
    }

    private void setVisible(View v, int visible) {
        if (v != null) {
            v.setVisibility(visible);
        }
    }

    private void setText(TextView textView, String s) {
        if (textView != null && s != null) {
            textView.setVisibility(View.VISIBLE);
            // For a message ending in 积分, the part from the first '+' up to the first '积' turns
            // red and the size becomes 20sp. For example, "+5积分" colours "+5". Without a '+', only
            // the size changes.
            if(s.endsWith("积分")){
                SpannableStringBuilder spannableStringBuilder=new SpannableStringBuilder(s);
                //设置字体颜色部分
                ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.RED);
                int startIndex = s.indexOf("+");
                int endIndex = s.indexOf("积");
                if (startIndex >= 0 && startIndex <= endIndex) {
                    spannableStringBuilder.setSpan(foregroundColorSpan, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                }
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
                textView.setText(spannableStringBuilder);
            }else {
                textView.setText(s);
            }
        }
    }

    private int getViewWidthOrHeight(View v, boolean isGetWidth) {
        if (v != null) {
            // UNSPECIFIED lets the view report its natural content size even before the toast is
            // shown. A null view counts as 0.
            int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            v.measure(w, h);
            if (isGetWidth)
                return v.getMeasuredWidth();
            return v.getMeasuredHeight();
        }
        return 0;
    }
}
