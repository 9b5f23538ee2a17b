/*
 * Shows up to four profile images of one user in a centred square viewer: a flipper with the large
 * images, a row of small thumbnails under it and a close area at the top right. The data arrives
 * as a UserDetail and a code, either through the two-argument constructor or from the argument
 * Bundle read in onCreateView. layoutInit then builds the whole view tree in code on a 660-unit
 * ScalableLayout grid. Thumbnail taps and horizontal swipes on the flipper both change the shown
 * image and call showBorder, so the matching thumbnail gets the highlight. The click listener, the
 * touch listener and showBorder share the view fields, and onDestroy clears them.
 */
package com.fenvozo.stovesdk.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.fenvozo.stovesdkcore.models.UserDetail;
import com.fenvozo.stovesdkcore.utils.S;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveUtils;
import com.fenvozo.stovesdkcore.view.ScalableLayout;
import com.fenvozo.stovesdkcore.view.StoveSingleClickListener;

/**
 * 이미지 뷰어 화면을 표시하는 Fragment
 */

public class ViewerFragment extends Fragment {
    private final String TAG = "ViewerFragment";

    private ViewFlipper viewFlipper;
    /**
     * X position of the last ACTION_DOWN on the flipper. ACTION_UP compares against it to decide
     * the swipe direction; an equal X, as in a plain tap, moves nothing.
     */
    private float lastX;
    private String middleCode;
    /**
     * Number of children added to the flipper in layoutInit. The swipe handler treats imageCount -
     * 1 as the index of the last image.
     */
    private int imageCount = 0;
    private UserDetail profileList;
    private RelativeLayout llBackgroundBlack;
    private View vClose;
    /**
     * Each thumbnail stays null when its small URL is empty, which is why every use below checks
     * it for null first.
     */
    private ImageView ivThumMain, ivThumFirst, ivThumSecond, ivThumThird;

    private StoveSingleClickListener onClickListener = new StoveSingleClickListener() {
        @Override
        public void onSingleClick(View view) {
            // Each thumbnail maps to the flipper index of its image. The flipper only holds
            // images whose large URL is non-empty, so the index counts only the earlier images
            // that are present.
            if (view == vClose) {
                // Removing this fragment in a new transaction closes the viewer. commit()
                // schedules the removal instead of running it immediately.
                getActivity().getSupportFragmentManager().beginTransaction().remove(ViewerFragment.this).commit();
            } else if (view == ivThumMain) {
                showBorder(ivThumMain);
                viewFlipper.setDisplayedChild(0);
            } else if (view == ivThumFirst) {
                showBorder(ivThumFirst);
                viewFlipper.setDisplayedChild(flipperIndex(1));
            } else if (view == ivThumSecond) {
                showBorder(ivThumSecond);
                viewFlipper.setDisplayedChild(flipperIndex(2));
            } else if (view == ivThumThird) {
                showBorder(ivThumThird);
                viewFlipper.setDisplayedChild(flipperIndex(3));
            }
        }
    };

    /**
     * Turns a thumbnail position (1 to 3 from the listener) into a flipper child index by counting
     * the non-empty large URLs before it. For example, with the first large URL empty and the
     * second set, position 2 gives index 1. The array holds only the first three large URLs, which
     * covers every position the listener passes.
     */
    private int flipperIndex(int position) {
        String[] urls = {profileList.getProfile_img_url_first_b(), profileList.getProfile_img_url_second_b(), profileList.getProfile_img_url_third_b()};
        int index = 0;
        for (int i = 0; i < position; i++) {
            if (!StoveUtils.isNull(urls[i]))
                index++;
        }
        return index;
    }

    public ViewerFragment() {
    }

    /**
     * Both values are kept in the argument Bundle too, so a fragment that the system recreates
     * through the empty constructor gets them back in onCreateView.
     */
    public ViewerFragment(UserDetail imageList, String middleCode) {
        this.middleCode = middleCode;
        this.profileList = imageList;
        Bundle args = new Bundle();
        args.putSerializable("profileList", imageList);
        args.putString("middleCode", middleCode);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        StoveLogger.d(TAG, "ViewerFragment onCreate()");
        // layoutInit dereferences profileList, so the fragment needs either these arguments or the
        // two-argument constructor before its view is created.
        if (getArguments() != null) {
            profileList = (UserDetail) getArguments().getSerializable("profileList");
            middleCode = getArguments().getString("middleCode");
        }
        // The root is built in code, not inflated from XML; the inflater and container are not
        // used.
        FrameLayout flBaselayout = new FrameLayout(getActivity());
        layoutInit(flBaselayout);
        return flBaselayout;
    }

    /**
     * 가로모드인지 체크하는 메소드
     */
    private boolean isNowLandscape() {
        DisplayMetrics matrix = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(matrix);
        // A square display is not wider than it is tall, so it counts as portrait.
        return matrix.widthPixels > matrix.heightPixels;
    }

    /**
     * layout 초기화 메소드
     */
    private void layoutInit(FrameLayout v) {
        // Display 값을 가져오기 위한 matrix
        DisplayMetrics matrix = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(matrix);

        /** 페이지의 가로와 세로 중 짧은 쪽에 맞춰서 전체적인 dialog의 크기를 설정한다. **/
        int viewHeight;
        int viewWidth;
        // The viewer is a square sized to 89% of the shorter display side. For example, a portrait
        // width of 1080 px gives 1080 - 118.8 = 961.2, which is cut to 961 px for both sides.
        if (isNowLandscape()) {
            viewHeight = (int) (matrix.heightPixels - (matrix.heightPixels * 0.11));
            viewWidth = viewHeight;
        } else {
            viewWidth = (int) (matrix.widthPixels - (matrix.widthPixels * 0.11));
            viewHeight = viewWidth;
        }

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(viewWidth, viewHeight, Gravity.CENTER);

        v.setLayoutParams(lp);
        // As a clickable view, the root consumes taps inside the viewer square, so they do not
        // reach views lying behind it.
        v.setClickable(true);

        /** Vieiwer 화면 구성 **/
        // base scaleLayout
        ScalableLayout baseLayout = new ScalableLayout(getActivity(), 660, 660);

        // background
        llBackgroundBlack = new RelativeLayout(getActivity());
        llBackgroundBlack.setBackgroundColor(Color.BLACK);
        // A semi-transparent black backdrop covers the whole grid behind the images.
        StoveUtils.setAlpha(llBackgroundBlack, 0.8f);
        baseLayout.addView(llBackgroundBlack, 0, 0, 660, 660);

        // X 클로즈 버튼
        ImageView ivClose = new ImageView(getActivity());
        ivClose.setImageResource(S.getDrawableId(getActivity(), "navi_close_wh"));
        baseLayout.addView(ivClose, 605, 22, 30, 30);

        // 버튼 영역 클릭 확장
        vClose = new View(getActivity());
        vClose.setClickable(true);
        vClose.setOnClickListener(onClickListener);
        // This invisible 110 by 110 unit hit area covers the top-right corner, which is much
        // larger than the 30-unit icon at (605, 22). Taps near the icon therefore also close the
        // viewer.
        baseLayout.addView(vClose, 550, 0, 110, 110);

        // 이미지를 담아 줄 ViewFlipper
        viewFlipper = new ViewFlipper(getActivity());
        // The touch listener returns false, so the flipper's own touch handling also runs. Being
        // clickable makes it accept ACTION_DOWN, which keeps the rest of the gesture, including
        // ACTION_UP, coming to the listener.
        viewFlipper.setClickable(true);
        baseLayout.addView(viewFlipper, 120, 75, 420, 420);

        // The large images are added only when their URL is set, in first-to-fourth order. A
        // child's flipper index therefore equals the number of non-empty large URLs before it.
        if (!StoveUtils.isNull(profileList.getProfile_img_url_first_b())) {
            imageCount++;
            ImageView ivMain = new ImageView(getActivity());
            Glide.with(getActivity()).load(profileList.getProfile_img_url_first_b()).transition(DrawableTransitionOptions.withCrossFade()).into(ivMain);
            viewFlipper.addView(ivMain);
        }

        if (!StoveUtils.isNull(profileList.getProfile_img_url_second_b())) {
            imageCount++;
            ImageView ivFirst = new ImageView(getActivity());
            Glide.with(getActivity()).load(profileList.getProfile_img_url_second_b()).transition(DrawableTransitionOptions.withCrossFade()).into(ivFirst);
            viewFlipper.addView(ivFirst);
        }

        if (!StoveUtils.isNull(profileList.getProfile_img_url_third_b())) {
            imageCount++;
            ImageView ivSecond = new ImageView(getActivity());
            Glide.with(getActivity()).load(profileList.getProfile_img_url_third_b()).transition(DrawableTransitionOptions.withCrossFade()).into(ivSecond);
            viewFlipper.addView(ivSecond);
        }

        if (!StoveUtils.isNull(profileList.getProfile_img_url_fourth_b())) {
            imageCount++;
            ImageView ivThird = new ImageView(getActivity());
            Glide.with(getActivity()).load(profileList.getProfile_img_url_fourth_b()).transition(DrawableTransitionOptions.withCrossFade()).into(ivThird);
            viewFlipper.addView(ivThird);
        }

        // 썸네일을 담아 줄 FrameLayout
        FrameLayout llThumNailList = new FrameLayout(getActivity());
        baseLayout.addView(llThumNailList, 120, 520, 420, 90);

        ScalableLayout slThumList = new ScalableLayout(getActivity(), 420, 90);
        llThumNailList.addView(slThumList);

        // 썸네일을 추가하여 상하좌우 가운데 정렬을 쉽게하기 위해 LinearLayout
        LinearLayout llThumList = new LinearLayout(getActivity());
        // Each thumbnail has weight 1 out of a sum of 4.6. Four thumbnails fill 4/4.6 of the row,
        // and the centre gravity splits the leftover width evenly on both sides.
        llThumList.setWeightSum(4.6f);
        llThumList.setGravity(Gravity.CENTER);
        slThumList.addView(llThumList, 0, 0, 420, 90);

        // 썸네일 LinearLayout에 추가 할 LayoutParams
        LinearLayout.LayoutParams listParam = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);

        // 첫번째 프로필 썸네일
        if (!StoveUtils.isNull(profileList.getProfile_img_url_first_s())) {
            ivThumMain = new ImageView(getActivity());
            ivThumMain.setPadding(5, 5, 5, 5);
            // The first thumbnail starts highlighted because the flipper first shows child 0. The
            // coloured background shows only through the 5-pixel padding, which makes it look like
            // a frame.
            ivThumMain.setBackgroundColor(Color.parseColor("#ec6e19"));
            ivThumMain.setScaleType(ImageView.ScaleType.FIT_XY);
            ivThumMain.setLayoutParams(listParam);
            ivThumMain.setClickable(true);
            ivThumMain.setOnClickListener(onClickListener);

            // Glide fills each thumbnail asynchronously with a cross-fade, so the row is laid out
            // before the images arrive.
            Glide.with(getActivity()).load(profileList.getProfile_img_url_first_s()).transition(DrawableTransitionOptions.withCrossFade()).into(ivThumMain);
            llThumList.addView(ivThumMain);

        }

        // 두번째 프로필 썸네일
        if (!StoveUtils.isNull(profileList.getProfile_img_url_second_s())) {
            // Unlike the first thumbnail, this one and the later ones start with no background, so
            // they have no frame until showBorder selects them.
            ivThumFirst = new ImageView(getActivity());
            listParam.leftMargin = 5;
            ivThumFirst.setPadding(5, 5, 5, 5);
            ivThumFirst.setScaleType(ImageView.ScaleType.FIT_XY);
            ivThumFirst.setLayoutParams(listParam);
            ivThumFirst.setClickable(true);
            ivThumFirst.setOnClickListener(onClickListener);

            Glide.with(getActivity()).load(profileList.getProfile_img_url_second_s()).transition(DrawableTransitionOptions.withCrossFade()).into(ivThumFirst);
            llThumList.addView(ivThumFirst);
        }

        // 세번째 프로필 썸네일
        if (!StoveUtils.isNull(profileList.getProfile_img_url_third_s())) {
            ivThumSecond = new ImageView(getActivity());
            listParam.leftMargin = 5;
            ivThumSecond.setPadding(5, 5, 5, 5);
            ivThumSecond.setScaleType(ImageView.ScaleType.FIT_XY);
            ivThumSecond.setLayoutParams(listParam);
            ivThumSecond.setClickable(true);
            ivThumSecond.setOnClickListener(onClickListener);

            Glide.with(getActivity()).load(profileList.getProfile_img_url_third_s()).transition(DrawableTransitionOptions.withCrossFade()).into(ivThumSecond);
            llThumList.addView(ivThumSecond);
        }

        // 네번째 프로필 썸네일
        if (!StoveUtils.isNull(profileList.getProfile_img_url_fourth_s())) {
            ivThumThird = new ImageView(getActivity());
            listParam.leftMargin = 5;
            ivThumThird.setPadding(5, 5, 5, 5);
            ivThumThird.setScaleType(ImageView.ScaleType.FIT_XY);
            ivThumThird.setLayoutParams(listParam);
            ivThumThird.setClickable(true);
            ivThumThird.setOnClickListener(onClickListener);

            Glide.with(getActivity()).load(profileList.getProfile_img_url_fourth_s()).transition(DrawableTransitionOptions.withCrossFade()).into(ivThumThird);
            llThumList.addView(ivThumThird);
        }

        v.addView(baseLayout);

        viewFlipper.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent touchevent) {
                // A swipe is judged only from the DOWN and UP X positions. Movement events in
                // between fall to the default branch and are ignored.
                switch (touchevent.getAction()) {
                    // 터치를 시작한 X 좌표 저장
                    case MotionEvent.ACTION_DOWN:
                        lastX = touchevent.getX();
                        break;
                    // 손가락을 터치한 상태에서 뗐을 때의 이벤트 처리
                    case MotionEvent.ACTION_UP:
                        float currentX = touchevent.getX();
                        // 화면을 왼쪽 -> 오른쪽으로 슬라이딩할 때의 동작
                        if (lastX < currentX) {
                            // The first image has no previous one. Without this check showPrevious
                            // would wrap around to the last image.
                            if (viewFlipper.getDisplayedChild() == 0)
                                break;

                            // 왼쪽에서 들어오는 애니메이션, 오른쪽으로 나가는 애니메이션 설정
                            viewFlipper.setInAnimation(getActivity(), S.getAnimId(getActivity(), "slide_in_from_left"));
                            viewFlipper.setOutAnimation(getActivity(), S.getAnimId(getActivity(), "slide_out_to_right"));

                            // 썸네일 테두리 갱신 후 이전 이미지로 이동
                            if (viewFlipper.getDisplayedChild() - 1 == 0 && ivThumMain != null)
                                showBorder(ivThumMain);
                            else if (viewFlipper.getDisplayedChild() - 1 == 1 && ivThumFirst != null) {
                                showBorder(ivThumFirst);
                            } else {
                                if (ivThumSecond != null)
                                    showBorder(ivThumSecond);
                            }
                            viewFlipper.showPrevious();
                        }

                        // 화면을 오른쪽 -> 왼쪽으로 슬라이딩할 때의 동작
                        if (lastX > currentX) {
                            // The last image has no next one. This check stops showNext from
                            // wrapping back to the first image.
                            if (viewFlipper.getDisplayedChild() == imageCount - 1)
                                break;

                            // 오른쪽에서 들어오는 애니메이션, 왼쪽으로 나가는 애니메이션 설정
                            viewFlipper.setInAnimation(getActivity(), S.getAnimId(getActivity(), "slide_in_from_right"));
                            viewFlipper.setOutAnimation(getActivity(), S.getAnimId(getActivity(), "slide_out_to_left"));

                            // 썸네일 테두리 갱신 후 다음 이미지로 이동
                            if (viewFlipper.getDisplayedChild() + 1 == 1 && ivThumFirst != null) {
                                showBorder(ivThumFirst);
                            } else if (viewFlipper.getDisplayedChild() + 1 == 2 && ivThumSecond != null) {
                                showBorder(ivThumSecond);
                            } else {
                                if (ivThumThird != null)
                                    showBorder(ivThumThird);
                            }
                            viewFlipper.showNext();
                        }
                        break;
                    // 이벤트 액션 중 다른 액션은 처리 안함
                    default:
                        break;
                }
                // Returning false leaves the event to the flipper's own onTouchEvent, which
                // consumes it because the flipper is clickable.
                return false;
            }
        });
    }

    /**
     * 선택된 썸네일에만 테두리 색을 표시하는 메소드
     */
    private void showBorder(View v) {

        // Gives the highlight colour to the thumbnail passed in and a transparent background (0)
        // to every other one that exists. A view that matches no thumbnail leaves the highlights
        // unchanged.
        if (ivThumMain != null && v == ivThumMain) {
            ivThumMain.setBackgroundColor(Color.parseColor("#ec6e19"));
            if (ivThumFirst != null)
                ivThumFirst.setBackgroundColor(0);
            if (ivThumSecond != null)
                ivThumSecond.setBackgroundColor(0);
            if (ivThumThird != null)
                ivThumThird.setBackgroundColor(0);
        } else if (ivThumFirst != null && v == ivThumFirst) {
            if (ivThumMain != null)
                ivThumMain.setBackgroundColor(0);
            ivThumFirst.setBackgroundColor(Color.parseColor("#ec6e19"));
            if (ivThumSecond != null)
                ivThumSecond.setBackgroundColor(0);
            if (ivThumThird != null)
                ivThumThird.setBackgroundColor(0);
        } else if (ivThumSecond != null && v == ivThumSecond) {
            if (ivThumMain != null)
                ivThumMain.setBackgroundColor(0);
            if (ivThumFirst != null)
                ivThumFirst.setBackgroundColor(0);
            ivThumSecond.setBackgroundColor(Color.parseColor("#ec6e19"));
            if (ivThumThird != null)
                ivThumThird.setBackgroundColor(0);
        } else if (ivThumThird != null && v == ivThumThird) {
            if (ivThumMain != null)
                ivThumMain.setBackgroundColor(0);
            if (ivThumFirst != null)
                ivThumFirst.setBackgroundColor(0);
            if (ivThumSecond != null)
                ivThumSecond.setBackgroundColor(0);
            ivThumThird.setBackgroundColor(Color.parseColor("#ec6e19"));
        }
    }

    @Override
    public void onDestroy() {
        // 배경 View 참조 해제
        StoveUtils.unbindViewReferences(llBackgroundBlack);
        // Null 초기화
        ivThumMain = null;
        // Clearing these fields drops the fragment's references to its views. The click and touch
        // handlers read these fields, so they are expected to run only before onDestroy.
        ivThumFirst = null;
        ivThumSecond = null;
        ivThumThird = null;
        vClose = null;
        viewFlipper = null;
        super.onDestroy();
    }
}
