/*
 * Runs one quiz screen. It fetches a question list through async tasks, shows one question at a
 * time with its text, an optional passage (an image or HTML in a WebView) and up to five options,
 * grades taps on options A to E, and ends with a summary dialog. The "quiztype" argument picks the
 * mode: 0 is normal study, 1 is review and 2 is competition, which adds a per-second score penalty
 * timer. The usual order is onCreateView, then an initialize method, then the fetch callback,
 * which calls initImageLoader before showQuestion. A question only becomes visible after its image
 * loads and its WebView page have both finished. onSaveInstanceState writes the keys that the
 * restore methods read back.
 */
package com.renvenia.galaxy.fragments;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Html.TagHandler;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.renvenia.galaxy.MainActivity;
import com.renvenia.galaxy.adapters.FeedBackAdapter;
import com.renvenia.galaxy.asynctasks.EmailFeedbackAsync;
import com.renvenia.galaxy.asynctasks.FetchQuestions;
import com.renvenia.galaxy.asynctasks.GetReviewQuestions;
import com.renvenia.galaxy.beans.AnswerBean;
import com.renvenia.galaxy.beans.CompetitionBean;
import com.renvenia.galaxy.beans.QuestionArrayBean;
import com.renvenia.galaxy.beans.QuestionBean;
import com.renvenia.galaxy.beans.SessionBean;
import com.renvenia.galaxy.database.GalaxyDB;
import com.renvenia.galaxy.httprequests.GalaxyHttpException;
import com.renvenia.galaxy.httprequests.GalaxyHttpResponse;
import com.renvenia.galaxy.iicciap.R;
import com.renvenia.galaxy.utils.Elog;
import com.renvenia.galaxy.utils.Utils;
import com.renvenia.galaxy.view.ECustomProgressDailogue;
import com.ideamine.smtpclient.SmtpClient;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.xml.sax.XMLReader;

public class QuestionsFragment extends GalaxyFragment implements OnClickListener,
        ImageLoadingListener, TagHandler, OnKeyListener {

    /**
     * Score changes applied through setScore in competition mode only. A correct first tap adds
     * 100, every wrong tap subtracts 200, and each clock tick subtracts 20, or 10 when the subject
     * name is exactly "Reading". Example: from the starting 10000, one wrong tap and five ticks
     * give 10000 - 200 - 5*20 = 9700.
     */
    public static int POINT_CORRECT_ANSWER = 100;
    public static int POINT_WRONG_ANSWER = -200;
    public static int POINT_FOR_SECOND = -20;
    public static int POINT_FOR_SECOND_Reading = -10;

	/**
	 * CSS values inserted into the HTML wrapper that showQuestion builds around a passage. isPhone
	 * chooses the phone or tablet pair, so a phone passage gets "font-size:16px" and
	 * "line-height:165%", both marked !important.
	 */
	public static String WEBV_PHONE_FONT_SIZE = "16px";
    public static String WEBV_TAB_FONT_SIZE = "22px";
    public static String WEBV_PHONE_FONT_SPACING = "165%";
    public static String WEBV_TAB_FONT_SPACING = "175%";

    private static final String TAG = "Question frag";
    /**
     * The questions being worked through. startReview replaces this list with the missed subset.
     * Shuffling in showQuestion reorders each bean's answers in place, so the shuffled order
     * travels with this list into the saved state.
     */
    private ArrayList<QuestionBean> questionList;
    /**
     * Index into questionList of the question on screen. showSummary, getCorrectQuestions,
     * startReview and saveSession all count answered questions from it.
     */
    private int currentShownQuestionIndex;

    private int studyType;// NORMAL_STUDY =0;REVIEW=1;COMPETITION=2;
    private DisplayImageOptions options;
    private ImageLoader imageLoader;
    float density;
    private ECustomProgressDailogue progDialog;
    /**
     * Number of image loads still pending for the current question. showQuestion sets it, and
     * imageLoadedOrFailed decrements it once per load callback.
     */
    private int totalImagesToLoad;

    /**
     * Becomes true the first time showSummary runs in normal study. This keeps the session save
     * and the "showrate" preference from being written again when the summary reappears.
     */
    private boolean sessionCompletedFirstTime = false;

    int tick = 0;

    /**
     * Delay in milliseconds before the first tick of a new timer. stopChronometer sets it to the
     * time since the last tick, kept within 0 to 1000. Example: with a tick at 5000 ms and a stop
     * at 5300 ms, the next timer first fires after 300 ms.
     */
    long timerIntreval = 1000;
    /**
     * Holds whichever dialog is showing: the summary or the image-load network error. onClick,
     * onResume and onSaveInstanceState all test this single field.
     */
    private Dialog alertSummary;

    /**
     * Set once a correct option has been tapped. After that, checkAnswer only records further taps
     * and no longer grades or recolours anything.
     */
    private boolean isQuestionAnswered;

    private Dialog feedbackDialog;
    private FeedBackAdapter feedAdapter;
    private String topicID;

    /**
     * Competition tallies shown as "x correct and y incorrect". Only the first tap on each
     * question counts toward them.
     */
    int compCorrect = 0;
    int compIncorrect = 0;
    private String userId;
    /**
     * Competition score. initializeCompetition starts it at 10000, and setScore adds the answer
     * and per-second changes to it.
     */
    private int totalCompScore;
    private static final String SESSION_PLACEHOLD = "Session Score : ";

    /**
     * feedcontents holds the feedback categories, and the submit handler indexes it by the
     * "selectedfeed" preference. feeddatahead is created empty in subfeedlist and passed to the
     * adapter as is.
     */
    private ArrayList<String> feeddatahead;
    private ArrayList<String> feedcontents;
    private ExpandableListView feedbacklist;
    private String getsubfeed;
    long timerSeconds = 0;
    /**
     * True while the shown question has had no tap yet. The first tap clears it and fixes the
     * question's correctness. showSummary and startReview use it to decide whether the current
     * question counts as answered.
     */
    private boolean questionAnsweredFirstTime;
    /**
     * Lock for totalCompScore, which both the timer's UI runnable and checkAnswer change through
     * setScore.
     */
    private Object syncObj = new Object();
    private Object syncObjProg = new Object();
    /**
     * Set when any image of the current question fails or is cancelled. When the pending count
     * reaches zero, this flag chooses the error dialog instead of revealing the question.
     */
    private boolean failiureInLoadingImages = false;
    /**
     * Set by onPause and cleared by onResume. While it is set, startChronometer refuses to start a
     * timer.
     */
    private boolean isPaused = false;
    /**
     * WebViews created at runtime on SDK levels below 19, keyed by their placeholder layout id, so
     * that removeWebViews can detach them before the next question.
     */
    HashMap<Integer, WebView> webViewsCreated = new HashMap<Integer, WebView>();
    /**
     * Two readiness flags reset by showQuestion. The WebView's onPageFinished and
     * imageLoadedOrFailed each check the other flag, so whichever finishes last reveals the
     * question panel.
     */
    private boolean isWebViewLoadComplete = false;
    private boolean isImageLoadComplete = false;
    String subjectName;
    /**
     * Read from the text of a layout view in onCreateView. It chooses phone or tablet font sizes
     * and the bitmap scaling rules.
     */
    boolean isPhone;
    Timer timer;
    /**
     * Guard that keeps startChronometer from scheduling a second timer while one is running.
     */
    boolean chronometerRunning = false;

    /**
     * Wall-clock time in milliseconds of the most recent timer tick. stopChronometer measures the
     * time since it.
     */
    long prevtimerTickInterval;
    boolean restoredinstance;
    /**
     * State carried between separate handleTag calls. An opening tag that started an underline or
     * colour span sets these flags, and the next closing tag then ends that span with the
     * remembered colour.
     */
    private boolean isUnderlineTagProcessing;
    private boolean isColorTagProcessing;
    private String processedColorCode;

    /**
     * Bounds in pixels, set by initImageLoader, against which the custom bitmap displayer decides
     * whether to shrink or enlarge a loaded image.
     */
    private int maxWidth;

    private int maxHeight;

    /**
     * Parallel lists of every option tap on the current question: the answer index and the option
     * button id sit at the same position. They are cleared per question, saved in
     * onSaveInstanceState and replayed on restore.
     */
    private ArrayList<Integer> selectedOptionList = new ArrayList<Integer>();
    private ArrayList<Integer> selectedImageList = new ArrayList<Integer>();

    /**
     * Inflates the layout, wires the option, next, end and feedback clicks, reads the "userid",
     * "quiztype" and "subjectid" arguments, then either restores from saved state or starts a
     * fresh fetch for the mode. Fonts are applied last so they cover every view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.questions, null);
        Bundle bun = getArguments();
        ScrollView scrol = (ScrollView) rootView.findViewById(R.id.scrollView1);
        scrol.setBackgroundColor(Color.WHITE);
        // The layout supplies this identifier text, and a match with "phone" switches on the
        // phone-specific font sizes and image scaling used later.
        isPhone = getTextView(rootView, R.id.ques_tv_identifier).getText().toString()
                .equals("phone");
        getButton(rootView, R.id.ques_bt_next).setOnClickListener(this);
        getButton(rootView, R.id.ques_bt_endsession).setOnClickListener(this);
        getButton(rootView, R.id.ques_imv_ans1option).setOnClickListener(this);
        getButton(rootView, R.id.ques_imv_ans2option).setOnClickListener(this);
        getButton(rootView, R.id.ques_imv_ans3option).setOnClickListener(this);
        getButton(rootView, R.id.ques_imv_ans4option).setOnClickListener(this);
        getButton(rootView, R.id.ques_imv_ans5option).setOnClickListener(this);
        getTextView(rootView, R.id.tvfeedback).setOnClickListener(this);
        setBGForButtonAccordTheme(getButton(rootView, R.id.ques_bt_next));
        // Must run before any feedback dialog opens, because submission indexes the list built
        // here.
        subfeedlist();
        userId = bun.getString("userid");
        studyType = bun.getInt("quiztype");
        GalaxyDB db = new GalaxyDB(getActivity());
        db.open();
        // The subject name read here picks the per-second penalty in the timer and exempts "Maths"
        // images from enlargement in the bitmap displayer.
        subjectName = db.subjectNameForID(bun.getString("subjectid"));
        Elog.d("subject name", subjectName);
        db.close();
        // The "instance saved" key is written only by onSaveInstanceState, so its presence means
        // this view is being rebuilt rather than started fresh.
        if (savedInstanceState != null && savedInstanceState.containsKey("instance saved")) {
            restoredinstance = true;
            if (studyType == 0){
                restoreNormalQuestionaire(savedInstanceState, rootView);
            }else if(studyType == 2){
                restoreCompetitionQuestionaire(savedInstanceState, rootView);
            }else if (studyType == 1){
                restoreReviewQuestionaire(savedInstanceState,rootView);
            }
        } else {
            restoredinstance = false;
            if (studyType == 0) {
                initializeNormalStudy(rootView, bun);

            } else if (studyType == 2) {
                initializeCompetition(rootView, bun);
            } else if(studyType == 1){
                initializeReview(rootView, bun);
            }
        }

        setFonts(rootView);
        return rootView;
    }

    /**
     * Rebuilds a normal study session from saved state. If no questions had arrived before the
     * save, it falls back to a fresh fetch.
     */
    private void restoreNormalQuestionaire(Bundle savedInstanceState, View rootView) {
        Bundle bun = getArguments();
        ArrayList<Integer> tempOptionCheckedList = savedInstanceState
                .getIntegerArrayList("selctedoptionlist");
        ArrayList<Integer> tempIMVList = savedInstanceState.getIntegerArrayList("imageviewidlist");
        initImageLoader(rootView);
        questionList = (ArrayList<QuestionBean>) savedInstanceState.getSerializable("questionlist");
        currentShownQuestionIndex = savedInstanceState.getInt("currentindex");
        sessionCompletedFirstTime = savedInstanceState.getBoolean("sessioncompletedonce");
        boolean wasAlertSummaryShown = savedInstanceState.getBoolean("alertsummaryshown");
        questionAnsweredFirstTime = savedInstanceState.getBoolean("questionanswered");
        // Passing false only blocks the competition score submission. In normal mode the session
        // save is already guarded by sessionCompletedFirstTime, which was restored just above.
        if (wasAlertSummaryShown) {
            showSummary(false);
        }

        if (questionList == null || questionList.isEmpty()) { // null: saved before the questions came
            initializeNormalStudy(rootView, bun);
        } else {
            if (bun.containsKey("topicid")) {
                topicID = bun.getString("topicid");
            }
            if (bun.containsKey("topicname")) {
                getTextView(rootView, R.id.headertitle).setText(bun.getString("topicname"));
            }
            // isFirstTime is false here, so the answers are not reshuffled and the saved option
            // indices still point at the same answers. Replaying the taps through checkAnswer
            // rebuilds the selection lists and button marks. Because questionAnsweredFirstTime was
            // restored as false after a first tap, the replay does not record correctness a second
            // time.
            showQuestion(rootView, currentShownQuestionIndex, false);
            for (int i = 0; i < tempOptionCheckedList.size(); i++) {
                checkAnswer(rootView, tempIMVList.get(i), tempOptionCheckedList.get(i));
            }
        }
    }
    
    /**
     * Same rebuild as the normal-study restore, except that an empty or missing list refetches the
     * review questions for the saved session id.
     */
    private void restoreReviewQuestionaire(Bundle savedInstanceState, View rootView) {
        Bundle bun = getArguments();
        ArrayList<Integer> tempOptionCheckedList = savedInstanceState
                .getIntegerArrayList("selctedoptionlist");
        ArrayList<Integer> tempIMVList = savedInstanceState.getIntegerArrayList("imageviewidlist");
        initImageLoader(rootView);
        questionList = (ArrayList<QuestionBean>) savedInstanceState.getSerializable("questionlist");
        currentShownQuestionIndex = savedInstanceState.getInt("currentindex");
        sessionCompletedFirstTime = savedInstanceState.getBoolean("sessioncompletedonce");
        boolean wasAlertSummaryShown = savedInstanceState.getBoolean("alertsummaryshown");
        questionAnsweredFirstTime = savedInstanceState.getBoolean("questionanswered");
        if (wasAlertSummaryShown) {
            showSummary(false);
        }

        if (questionList == null || questionList.isEmpty()) { // null: saved before the questions came
            initializeReview(rootView, bun);
        } else {
            if (bun.containsKey("topicid")) {
                topicID = bun.getString("topicid");
            }
            if (bun.containsKey("topicname")) {
                getTextView(rootView, R.id.headertitle).setText(bun.getString("topicname"));
            }
            showQuestion(rootView, currentShownQuestionIndex, false);
            for (int i = 0; i < tempOptionCheckedList.size(); i++) {
                checkAnswer(rootView, tempIMVList.get(i), tempOptionCheckedList.get(i));
            }
        }
    }

    /**
     * Rebuilds a competition from saved state. It restores the score, tallies and clock values,
     * then repaints the tapped buttons directly instead of calling checkAnswer, so the score is
     * not charged again for taps that were already counted.
     */
    private void restoreCompetitionQuestionaire(Bundle savedInstanceState, View rootView) {
        Bundle bun = getArguments();
        ArrayList<Integer> tempOptionCheckedList = savedInstanceState
                .getIntegerArrayList("selctedoptionlist");
        ArrayList<Integer> tempIMVList = savedInstanceState.getIntegerArrayList("imageviewidlist");
        initImageLoader(rootView);
        questionList = (ArrayList<QuestionBean>) savedInstanceState.getSerializable("questionlist");
        currentShownQuestionIndex = savedInstanceState.getInt("currentindex");
        sessionCompletedFirstTime = savedInstanceState.getBoolean("sessioncompletedonce");
        boolean wasAlertSummaryShown = savedInstanceState.getBoolean("alertsummaryshown");
        questionAnsweredFirstTime = savedInstanceState.getBoolean("questionanswered");
        if (questionList == null || questionList.isEmpty()) { // null: saved before the questions came
            initializeCompetition(rootView, bun);
        } else {

            tvScore = getTextView(rootView, R.id.ques_tv_sessscore);
            getRelativeLayout(rootView, R.id.rlv_compmain).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.sessbottomline).setVisibility(View.GONE);
            getTextView(rootView, R.id.tvfeedback).setVisibility(View.INVISIBLE);
            totalCompScore = savedInstanceState.getInt("totalCompScore");
            compCorrect = savedInstanceState.getInt("compCorrect");
            compIncorrect = savedInstanceState.getInt("compIncorrect");
            // The restored tick time and elapsed milliseconds let the clock continue from where it
            // stopped. The timer itself restarts when startQuestionViewAnimation reveals the
            // question.
            prevtimerTickInterval = savedInstanceState.getLong("prevtimerTickInterval");
            timerSeconds = savedInstanceState.getLong("timerSeconds");
            tvScore.setText(SESSION_PLACEHOLD + totalCompScore);
            if (getArguments().containsKey("prevtop")) {
                getTextView(rootView, R.id.ques_tv_topscore).setText(
                        "Top Score : " + getArguments().getString("prevtop"));
            } else {
                getTextView(rootView, R.id.ques_tv_topscore).setText("Top Score : 0");
            }
            getTextView(rootView, R.id.ques_tv_totalcorrect).setText(
                    compCorrect + " correct and " + compIncorrect + " incorrect");
            // When the summary was open at save time, the question is not shown again and only the
            // summary is rebuilt, without a score submission.
            if (!wasAlertSummaryShown) {

                showQuestion(rootView, currentShownQuestionIndex, false);
                // Each saved answer index is looked up in the restored question, which kept its
                // shuffled order, to pick the check or wrong background.
                QuestionBean currQuestion = questionList.get(currentShownQuestionIndex);
                for (int i = 0; i < tempOptionCheckedList.size(); i++) {
                    AnswerBean ans = currQuestion.getAnswers().get(tempOptionCheckedList.get(i));
                    if (ans.isCorrect()) {
                        getButton(rootView, tempIMVList.get(i))
                                .setBackgroundResource(R.drawable.option_check);
                        getButton(rootView, tempIMVList.get(i)).setText("");
                        // A correct option among the saved taps means the question was finished,
                        // so the Next button is offered again.
                        getButton(rootView, R.id.ques_bt_next).setVisibility(View.VISIBLE);
                    } else {
                        getButton(rootView, tempIMVList.get(i))
                                .setBackgroundResource(R.drawable.option_wrong);
                        getButton(rootView, tempIMVList.get(i)).setText("");
                    }
                }
                // The saved lists become the live selection lists, so a second save before any new
                // tap still holds these taps.
                selectedImageList = tempIMVList;
                selectedOptionList = tempOptionCheckedList;
            } else {
                showSummary(false);
            }
        }
    }

    public void setFonts(View rootView) {
        Typeface typeFaceNormal = Typeface.createFromAsset(getActivity().getAssets(),
                "fonts/GIL_____.TTF");

        getTextView(rootView, R.id.headertitle).setTypeface(typeFaceNormal);
        getButton(rootView, R.id.ques_bt_endsession).setTypeface(typeFaceNormal);
        getButton(rootView, R.id.ques_bt_next).setTypeface(typeFaceNormal);
        getTextView(rootView, R.id.set_tv_copyright).setTypeface(typeFaceNormal);
        getTextView(rootView, R.id.tvfeedback).setTypeface(typeFaceNormal);

        // ROBOLTO*************
        Utils.setRoboto(getTextView(rootView, R.id.ques_tv_questid),getActivity());
        Utils.setRoboto(getTextView(rootView, R.id.ques_tv_currentquestion),getActivity());
        Utils.setRoboto(getTextView(rootView, R.id.ques_tv_topscore),getActivity());
        Utils.setRoboto(getTextView(rootView, R.id.ques_tv_time),getActivity());
        Utils.setRoboto(getTextView(rootView, R.id.ques_tv_sessscore),getActivity());
        Utils.setRoboto(getTextView(rootView, R.id.ques_tv_totalcorrect),getActivity());
        Utils.setRobotoBold(getTextView(rootView, R.id.ques_tv_quesplacehold),getActivity());
        Utils.setRoboto(getTextView(rootView, R.id.ques_tv_question), getActivity());
        Utils.setRobotoBold(getTextView(rootView, R.id.ques_tv_ansplacehold),getActivity());
        Utils.setRoboto(getTextView(rootView, R.id.ques_tv_ans1),getActivity());
        Utils.setRoboto(getTextView(rootView, R.id.ques_tv_ans2),getActivity());
        Utils.setRoboto(getTextView(rootView, R.id.ques_tv_ans3),getActivity());
        Utils.setRoboto(getTextView(rootView, R.id.ques_tv_ans4),getActivity());
        Utils.setRoboto(getTextView(rootView, R.id.ques_tv_ans5),getActivity());
    }

    /**
     * Sets up competition mode. It shows the score panel, hides the feedback link, starts the
     * score at 10000 and fetches questions by subject with an empty topic name. The local
     * subjectName holds the API subject name and shadows the field of the same name.
     */
    private void initializeCompetition(View rootView, Bundle bun) {
        GalaxyDB db = new GalaxyDB(getActivity());
        db.open();
        String subjectName = db.getAPISubjectName(bun.getString("subjectid"), "", true);
        db.close();
        tvScore = getTextView(rootView, R.id.ques_tv_sessscore);

        getRelativeLayout(rootView, R.id.rlv_compmain).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.sessbottomline).setVisibility(View.GONE);
        getTextView(rootView, R.id.tvfeedback)
                .setVisibility(View.INVISIBLE);
        totalCompScore = 10000;
        tvScore.setText(SESSION_PLACEHOLD + 10000);
        if (bun.containsKey("prevtop")) {
            getTextView(rootView, R.id.ques_tv_topscore).setText(
                    "Top Score : " + bun.getString("prevtop"));
        } else {
            getTextView(rootView, R.id.ques_tv_topscore).setText("Top Score : 0");
        }
        getTextView(rootView, R.id.ques_tv_totalcorrect).setText("0 correct and 0 incorrect");

        new FetchQuestions(this).execute("", subjectName);
    }

    /**
     * Normal study fetches questions for the given topic. The API subject name is looked up from
     * both the subject id and the topic id.
     */
    private void initializeNormalStudy(View rootView, Bundle bun) {
        GalaxyDB db = new GalaxyDB(getActivity());
        db.open();
        String subjName = db.getAPISubjectName(bun.getString("subjectid"),
                bun.getString("topicid"), false);
        db.close();

        if (bun.containsKey("topicid")) {
            topicID = bun.getString("topicid");
        }
        if (bun.containsKey("topicname")) {
            getTextView(rootView, R.id.headertitle).setText(bun.getString("topicname"));
        }
        new FetchQuestions(this).execute(bun.getString("topicname"), subjName);
    }
    
    /**
     * Review mode fetches the questions stored for a past session, identified by the "sessionid"
     * argument, rather than fresh ones.
     */
    private void initializeReview(View rootView, Bundle bun) {
        
        if (bun.containsKey("topicid")) {
            topicID = bun.getString("topicid");
        }
        if (bun.containsKey("topicname")) {
            getTextView(rootView, R.id.headertitle).setText(bun.getString("topicname"));
        }
        new GetReviewQuestions(this).execute(bun.getString("sessionid"));
    }

    /**
     * Result of the question fetch. It is ignored when the fragment is no longer visible. Error
     * types 1, NO_CONNECTION, 1001 and 1002 show the no-network alert, other errors go to
     * handleError, and both cases leave the screen. On success, the image loader must be set up
     * before showQuestion, because showQuestion starts image loads through it.
     */
    public void onQuestionFetchAsyncComplete(GalaxyHttpResponse<QuestionArrayBean> output) {
        if (isVisible()) {
            if (output.isHasError()
                    && (output.getErrorType() == 1
                    || output.getErrorType() == GalaxyHttpException.NO_CONNECTION
                    || output.getErrorType() == 1001
                    || output.getErrorType() == 1002)) {
                String urlErr = getString(R.string.alert_error_mess_studysessnonetwork);
                String titleErr = getString(R.string.alert_error_title_studysessnonetwork);
                showAlertDialog(urlErr, titleErr);
                ((MainActivity) getActivity()).loadPreviousFragment();
            } else if (output.isHasError()) {
                handleError(output.getErrorType());
                ((MainActivity) getActivity()).loadPreviousFragment();
            } else {
                questionList = output.getContent().getQuestion();
                initImageLoader(getView());
                showQuestion(getView(), 0, true);
            }
        }
    }

    private void showQuestion(View rootView, int questionIndex, boolean isFirstTime) {
        // Taps belong to one question, so the lists are emptied before a new question is drawn.
        // The saved state then only ever describes the question on screen.
        selectedImageList.clear();
        selectedOptionList.clear();
        currentShownQuestionIndex = questionIndex;
        QuestionBean question = questionList.get(questionIndex);
        ArrayList<AnswerBean> answers = question.getAnswers();
        ArrayList<ImageLoadingDetails> imgVws = new ArrayList<ImageLoadingDetails>();
        TextView tvQues = getTextView(rootView, R.id.ques_tv_question);
        TextView tvPassage = getTextView(rootView,R.id.ques_tv_questionpassage);
        TextView tvQuesID = getTextView(rootView, R.id.ques_tv_questid);
        TextView tvQuesNo = getTextView(rootView, R.id.ques_tv_currentquestion);
        TextView tvAns1 = getTextView(rootView, R.id.ques_tv_ans1);
        TextView tvAns2 = getTextView(rootView, R.id.ques_tv_ans2);
        TextView tvAns3 = getTextView(rootView, R.id.ques_tv_ans3);
        TextView tvAns4 = getTextView(rootView, R.id.ques_tv_ans4);
        TextView tvAns5 = getTextView(rootView, R.id.ques_tv_ans5);
        ImageView imvQues = getImageView(rootView, R.id.ques_imv_ques);
        ImageView imvAns1 = getImageView(rootView, R.id.ques_imv_ans1img);
        ImageView imvAns2 = getImageView(rootView, R.id.ques_imv_ans2img);
        ImageView imvAns3 = getImageView(rootView, R.id.ques_imv_ans3img);
        ImageView imvAns4 = getImageView(rootView, R.id.ques_imv_ans4img);
        ImageView imvAns5 = getImageView(rootView, R.id.ques_imv_ans5img);
        RelativeLayout rlmain =  getRelativeLayout(rootView, R.id.rlv_quesmain);

        rootView.findViewById(R.id.ques_wv_questionpassage).setVisibility(View.GONE);

        ScrollView sc = (ScrollView) rootView.findViewById(R.id.scrollView1);
        sc.fullScroll(ScrollView.FOCUS_UP);
        sc.setBackgroundColor(Color.WHITE);
        // In competition mode, moving to a later question stops the clock while the new question
        // loads. startQuestionViewAnimation restarts it on reveal, so loading time is not
        // penalised. At index 0 there is no timer yet.
        if (studyType == 2 && currentShownQuestionIndex != 0
                && isFirstTime) {
            stopChronometer(rootView);
        }

        if (studyType == 2) {
            getTextView(rootView, R.id.ques_tv_totalcorrect).setText(
                    compCorrect + " correct and " + compIncorrect + " incorrect");
        }

        // The question panel stays hidden until both the images and the passage page have
        // finished, so partial content never shows.
        getRelativeLayout(rootView, R.id.rlv_quesmain).setVisibility(View.INVISIBLE);
        if (isFirstTime) {
            questionAnsweredFirstTime = true;
        }

        // Both readiness flags start false. The passage branches below set the WebView flag true
        // when there is no page to wait for.
        isImageLoadComplete = false;
        isWebViewLoadComplete = false;

        // Clears the previous question's check and wrong marks by resetting the theme background
        // and the letters A to E on every option button.
        setBGForButtonAccordTheme(getButton(rootView, R.id.ques_imv_ans1option));
        setBGForButtonAccordTheme(getButton(rootView, R.id.ques_imv_ans2option));
        setBGForButtonAccordTheme(getButton(rootView, R.id.ques_imv_ans3option));
        setBGForButtonAccordTheme(getButton(rootView, R.id.ques_imv_ans4option));
        setBGForButtonAccordTheme(getButton(rootView, R.id.ques_imv_ans5option));
        getButton(rootView, R.id.ques_imv_ans1option).setText("A");
        getButton(rootView, R.id.ques_imv_ans2option).setText("B");
        getButton(rootView, R.id.ques_imv_ans3option).setText("C");
        getButton(rootView, R.id.ques_imv_ans4option).setText("D");
        getButton(rootView, R.id.ques_imv_ans5option).setText("E");

        getButton(rootView, R.id.ques_bt_next).setVisibility(View.INVISIBLE);
        // The answers are shuffled only on a fresh show. Restores and the retry path that passes
        // false keep the existing order, which saved option indices depend on.
        if (isFirstTime) {
            Collections.shuffle(answers);
        }
        isQuestionAnswered = false;
        Elog.d(TAG, question.toString());
        tvQuesID.setText("Question ID : " + String.valueOf(question.getId()));
        tvQuesNo.setText("Question " + (currentShownQuestionIndex + 1) + " of "
                + questionList.size());
        Utils.setValueInSharedPreference(getActivity(), "questionid",
                String.valueOf(question.getId()));
        // Text beginning with "<" is parsed as HTML directly. Anything else goes through setText,
        // which wraps it first. Both use this fragment as the tag handler so that underline and
        // colour styles become spans.
        if (question.getQuestionText() != null) {
            if (question.getQuestionText().startsWith("<"))

                tvQues.setText(Html.fromHtml(question.getQuestionText(), null, this));
            else {
                setText(tvQues, question.getQuestionText());
            }
        }

        // Four passage cases: text containing an img tag becomes an image, other HTML and other
        // plain text both go into a WebView, and null or "no_image" shows nothing.
        String passage = question.getPassage();
        if(passage!=null && checkForImageURL(passage)){//to load image using URL
            String imgURL = getURLFromHtmlTag(question.getPassage());
            if(!imgURL.isEmpty()){
                imvQues.setVisibility(View.VISIBLE);
                // These images are written to a file by getImagePath and decoded on the spot. They
                // are never added to imgVws, so they do not count toward totalImagesToLoad.
                // Catching Error as well as Exception keeps a failed or out-of-memory decode from
                // ending the screen, and the image view is simply left empty.
                if(imgURL.startsWith("http://quizhost.exampledata")){// inline base64 image data: decode it to a file and show that
                    String imgPath = getImagePath(imgURL,getActivity());
                    if(!imgPath.isEmpty()) {
                        try {
                            imvQues.setImageBitmap(BitmapFactory.decodeFile(imgPath));
                        } catch (Exception e) {
                            e.printStackTrace();
                        } catch (Error e) {
                            e.printStackTrace();
                        }
                    }
                }else{
                    imgVws.add(new ImageLoadingDetails(imvQues, imgURL));
                }
            }else{
                imvQues.setVisibility(View.GONE);
            }
            // An image passage never touches the WebView, so its load counts as already complete.
            isWebViewLoadComplete = true;
            tvPassage.setVisibility(View.GONE);
        }
        else if(passage!=null && !checkForImageURL(passage) && passage.startsWith("<") && !passage.equals("no_image")){
            isWebViewLoadComplete = false;
            // This WebView's client sets isWebViewLoadComplete in onPageFinished, which can then
            // reveal the question.
            WebView webView = addPassageWebView(R.id.rlv_placehold, rootView);

            // Wraps the passage in a span with forced font size and line height. Example on a
            // phone: "font-size:16px !important; line-height:165% !important;". Loading with an
            // empty base URL renders the string directly instead of fetching a page.
            String data = "<html><head><style type=\"text/css\">body span { font-size:"+(isPhone? WEBV_PHONE_FONT_SIZE:WEBV_TAB_FONT_SIZE) +" !important; line-height:"+(isPhone? WEBV_PHONE_FONT_SPACING:WEBV_TAB_FONT_SPACING) +" !important; }</style></head><body><span>"+passage+"</span></body></html>";
            webView.loadDataWithBaseURL("", data, "text/html", "UTF-8", "");
            Elog.d("html",data);
            webView.setVisibility(View.VISIBLE);
            tvPassage.setVisibility(View.GONE);
            imvQues.setVisibility(View.GONE);

        }
        else if(passage!=null && !checkForImageURL(passage) && !passage.equals("no_image")) {
            isWebViewLoadComplete = false;
            WebView webView = addPassageWebView(R.id.rlv_placehold, rootView);
            String data = "<html><head><style type=\"text/css\">body span { font-size:"+(isPhone? WEBV_PHONE_FONT_SIZE:WEBV_TAB_FONT_SIZE) +" !important; line-height:"+(isPhone? WEBV_PHONE_FONT_SPACING:WEBV_TAB_FONT_SPACING) +" !important; }</style></head><body><span>"+passage+"</span></body></html>";
            webView.loadDataWithBaseURL("", data, "text/html", "UTF-8", "");
            Elog.d("html",data);
            webView.setVisibility(View.VISIBLE);
            tvPassage.setVisibility(View.GONE);
            imvQues.setVisibility(View.GONE);
        }
        else{
            // There is no passage, so there is no page to wait for and both passage views are
            // hidden.
            isWebViewLoadComplete = true;
            tvPassage.setVisibility(View.GONE);
            imvQues.setVisibility(View.GONE);
        }

        Elog.d("rel height,padding,margin",rlmain.getHeight()+","+rlmain.getPaddingBottom()+","+((FrameLayout.LayoutParams)rlmain.getLayoutParams()).bottomMargin);
        Elog.d("imgv hgt,margin,padding",imvQues.getHeight()+","+((RelativeLayout.LayoutParams)imvQues.getLayoutParams()).bottomMargin+","+imvQues.getPaddingBottom());
        Elog.d(TAG, "tvpasage text" + URLEncoder.encode(tvPassage.getText().toString())+tvPassage.getText().toString().split("\n").length);

        // Each answer slot is shown only if an answer exists at its index, and more than five
        // answers are never shown. With three answers, rows D and E become INVISIBLE, keeping
        // their layout space. Image answers add their URL to imgVws. Text answers are filled by
        // setVisiblityForTVAndIMV.
        if (answers.size() > 0) {
            getRelativeLayout(rootView, R.id.ques_rlv_ans1).setVisibility(View.VISIBLE);
            AnswerBean answer1 = answers.get(0);
            String imgURL1 = setVisiblityForTVAndIMV(answer1.getAnwerText(), tvAns1, imvAns1);
            if (!imgURL1.isEmpty())
                imgVws.add(new ImageLoadingDetails(imvAns1, imgURL1));
        } else {
            getRelativeLayout(rootView, R.id.ques_rlv_ans1).setVisibility(View.INVISIBLE);
        }

        if (answers.size() > 1) {
            getRelativeLayout(rootView, R.id.ques_rlv_ans2).setVisibility(View.VISIBLE);
            AnswerBean answer2 = answers.get(1);
            String imgURL2 = setVisiblityForTVAndIMV(answer2.getAnwerText(), tvAns2, imvAns2);
            if (!imgURL2.isEmpty())
                imgVws.add(new ImageLoadingDetails(imvAns2, imgURL2));

        } else {
            getRelativeLayout(rootView, R.id.ques_rlv_ans2).setVisibility(View.INVISIBLE);
        }

        if (answers.size() > 2) {
            getRelativeLayout(rootView, R.id.ques_rlv_ans3).setVisibility(View.VISIBLE);
            AnswerBean answer3 = answers.get(2);
            String imgURL3 = setVisiblityForTVAndIMV(answer3.getAnwerText(), tvAns3, imvAns3);
            if (!imgURL3.isEmpty())
                imgVws.add(new ImageLoadingDetails(imvAns3, imgURL3));

        } else {
            getRelativeLayout(rootView, R.id.ques_rlv_ans3).setVisibility(View.INVISIBLE);
        }

        if (answers.size() > 3) {
            getRelativeLayout(rootView, R.id.ques_rlv_ans4).setVisibility(View.VISIBLE);
            AnswerBean answer4 = answers.get(3);
            String imgURL4 = setVisiblityForTVAndIMV(answer4.getAnwerText(), tvAns4, imvAns4);
            if (!imgURL4.isEmpty())
                imgVws.add(new ImageLoadingDetails(imvAns4, imgURL4));
        } else {
            getRelativeLayout(rootView, R.id.ques_rlv_ans4).setVisibility(View.INVISIBLE);
        }

        if (answers.size() > 4) {
            getRelativeLayout(rootView, R.id.ques_rlv_ans5).setVisibility(View.VISIBLE);
            AnswerBean answer5 = answers.get(4);
            String imgURL5 = setVisiblityForTVAndIMV(answer5.getAnwerText(), tvAns5, imvAns5);
            if (!imgURL5.isEmpty())
                imgVws.add(new ImageLoadingDetails(imvAns5, imgURL5));
        } else {
            getRelativeLayout(rootView, R.id.ques_rlv_ans5).setVisibility(View.INVISIBLE);
        }

        // Three cases. With nothing pending, the question is revealed now. With only the page
        // pending, images are marked done and a spinner shows until onPageFinished. With images
        // pending, a spinner shows and the failure flag is reset for this batch.
        totalImagesToLoad = imgVws.size();
        if (totalImagesToLoad == 0 && isWebViewLoadComplete) {
            startQuestionViewAnimation(rootView);
        } else if (totalImagesToLoad == 0 && !isWebViewLoadComplete) {
            isImageLoadComplete = true;
            progDialog = new ECustomProgressDailogue(getActivity());
            progDialog.setCancelable(false);
            progDialog.show();
        } else {
            progDialog = new ECustomProgressDailogue(getActivity());
            progDialog.setCancelable(false);
            progDialog.show();
            failiureInLoadingImages = false;
        }
        // The loads start only after totalImagesToLoad is set, so callbacks that arrive right
        // away, such as cache hits, count down from the right number.
        for (ImageLoadingDetails imgViews : imgVws) {
            imageLoader.displayImage(imgViews.url, imgViews.imageView, this);
        }

    }

    /**
     * Returns the WebView for the passage. On SDK 19 and later this is the one in the layout,
     * which showQuestion hides before each question. Older versions create a new WebView inside
     * the placeholder and record it for removeWebViews. In both cases the client registered here
     * reports page completion.
     */
    private WebView addPassageWebView(int placeholderRelID,View rootView) {
        RelativeLayout placehold = getRelativeLayout(rootView, placeholderRelID);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        WebView webView;
        if(android.os.Build.VERSION.SDK_INT>=19) {
            webView = (WebView)rootView.findViewById(R.id.ques_wv_questionpassage);

        }else{
            webView = new WebView(getActivity());
            placehold.addView(webView, params);
            webViewsCreated.put(placeholderRelID, webView);
        }


        // clearCache(true) also removes disk cache files, so each passage is loaded without
        // reusing data cached from an earlier one.
        webView.clearCache(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                Elog.d("webview", "reload" +view.getContentHeight());
                isWebViewLoadComplete = true;

                // The spinner is cancelled only when the images are also done. Otherwise
                // imageLoadedOrFailed cancels it when the last image arrives.
                if (progDialog != null && progDialog.isShowing() && isImageLoadComplete) {
                    progDialog.cancel();
                    Elog.d("webview", "pgcancel");
                }
                if (isImageLoadComplete) {
                    startQuestionViewAnimation(getView());
                }
            }
        });
        return webView;
    }

    /**
     * Reveals the question panel. Below API 14 it shows at once. Otherwise it fades in from
     * transparent over 600 ms and shows on animation end. In competition mode the clock starts
     * only at reveal, so time spent loading is not charged.
     */
    public void startQuestionViewAnimation(View rootView) {
        if (Build.VERSION.SDK_INT < 14) {
            if (studyType == 2) {
                if (currentShownQuestionIndex == 0) {
                    startChronometer(getView(), true);
                } else {
                    startChronometer(getView(), false);
                }
            }
            getRelativeLayout(getView(), R.id.rlv_quesmain).setVisibility(View.VISIBLE);
        } else {
            Elog.d("animating view", "true");
            AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
            anim.setInterpolator(new AccelerateInterpolator(2.0f));
            anim.setDuration(600);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (studyType == 2) {
                        if (currentShownQuestionIndex == 0) {
                            startChronometer(getView(), true);
                        } else {
                            startChronometer(getView(), false);
                        }
                    }
                    Elog.d("anim end", "hi");
                    getRelativeLayout(getView(), R.id.rlv_quesmain).setVisibility(View.VISIBLE);
                    // Invalidating the outer layout asks it to redraw now that the panel is
                    // visible.
                    getRelativeLayout(getView(),R.id.rlmain).invalidate();
                }
            });
            getRelativeLayout(rootView, R.id.rlv_quesmain).startAnimation(anim);
        }
    }

    /**
     * Detaches the WebViews that addPassageWebView created on older SDKs and forgets them. The
     * Next button calls this before showing the following question, so passages do not stack up in
     * the placeholder.
     */
    private void removeWebViews() {
        for(Map.Entry<Integer, WebView> entry:webViewsCreated.entrySet()){
            RelativeLayout placehold = getRelativeLayout(getView(), entry.getKey());
            placehold.removeView(entry.getValue());
        }
        webViewsCreated.clear();
        Elog.d("webviews", "clear");
    }

    private void addAnswerWebView(int view, WebView web) {

    }

    /**
     * Starts the competition clock unless it is paused or already running. The first tick fires
     * after timerIntreval and later ticks every 1000 ms on the Timer's own thread. Each tick
     * records its time, then on the UI thread adds 1000 ms to timerSeconds, shows it as hh:mm:ss
     * and applies the per-second penalty. The fromZero argument is not read.
     */
    private void startChronometer(final View rootView, boolean fromZero) {
        if(!isPaused && !chronometerRunning) {
            Elog.d("timerintreval",String.valueOf(timerIntreval));
            chronometerRunning = true;
           timer = new Timer();
          timer.schedule(new TimerTask() {

                @Override
                public void run() {
                        // The tick time is recorded on the timer thread before posting to the UI,
                        // so stopChronometer can measure how far into the next second the stop
                        // came.
                        prevtimerTickInterval = System.currentTimeMillis();
                        getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            timerSeconds = timerSeconds + 1000;
                           // Example: 3725000 ms gives 3725 % 60 = 5 seconds, 62 % 60 = 2 minutes
                           // and 1 hour, shown as "01:02:05". Hours wrap at 24.
                           int secs = (int) (timerSeconds/1000)%60;
                           int mins = (int) ((timerSeconds/60000)%60);
                           int hrs = (int) ((timerSeconds/3600000)%24);
                            getTextView(getView(), R.id.ques_tv_time).setText(String.format("%02d:%02d:%02d", hrs,mins,secs));
                            if (subjectName.equals("Reading"))
                            {
                                setScore(POINT_FOR_SECOND_Reading);
                            }
                            else
                            {
                                setScore(POINT_FOR_SECOND);
                            }
                        }
                    });
                }
            }, timerIntreval, 1000);
        } else{
            Elog.d("skip","chronometer");
        }
    }

    /**
     * Cancels the timer and keeps the time since the last tick as the next starting delay. Before
     * any tick, prevtimerTickInterval is 0, so the difference is huge and is clamped back to 1000.
     */
    private void stopChronometer(View rootView) {
        Elog.d("stop chrono", "true");
        chronometerRunning = false;
        timer.cancel();
        timerIntreval = System.currentTimeMillis() - prevtimerTickInterval;
        if(timerIntreval<0 || timerIntreval>1000){
            timerIntreval = 1000;
        }
    }

    /**
     * Any occurrence of "<img" counts as an image, wherever it appears in the string.
     */
    private boolean checkForImageURL(String opts) {
        return opts.contains("<img");
    }

    /**
     * Extracts the first src attribute value. The quote style is chosen by whether src=" or src='
     * appears, and 5 is the length of src= plus the quote. Example: for <img src="/a.png"> it
     * takes "/a.png" and, since the value has no "http", prepends the fixed host. Returns an empty
     * string when there is no src attribute, which callers treat as no image.
     */
    private String getURLFromHtmlTag(String opts) {
        String stringEnc;
        if (opts.contains("src=\"")) {
            stringEnc = "\"";
        } else if (opts.contains("src='")) {
            stringEnc = "'";
        } else {
            return "";
        }
        String findStr = "src=" + stringEnc;
        int lastIndex = 0;
        int endIndex = 0;

        while (lastIndex != -1) {

            lastIndex = opts.indexOf(findStr, lastIndex);

            if (lastIndex != -1) {
                endIndex = opts.indexOf(stringEnc, lastIndex + 5);
                Elog.d(TAG, "img url" + opts.substring(lastIndex + 5, endIndex));
                break;
            }
        }
        String imgUrl = opts.substring(lastIndex + 5, endIndex);
        if(!imgUrl.contains("http"))
            imgUrl = "http://quizhost.example"+imgUrl;
        return imgUrl;
    }

    /**
     * Shows either the image view or the text view for one answer. It returns the image URL still
     * to be loaded, or an empty string after filling the text directly.
     */
    private String setVisiblityForTVAndIMV(String option, TextView tv, ImageView img) {
        String imgURL = "";
        if (checkForImageURL(option)) {
            tv.setVisibility(View.GONE);
            img.setVisibility(View.VISIBLE);
            imgURL = getURLFromHtmlTag(option);
        } else {
            tv.setVisibility(View.VISIBLE);
            img.setVisibility(View.GONE);
            if (option.startsWith("<"))
                tv.setText(Html.fromHtml(option, null, this));
            else {
                setText(tv, option);
            }
        }
        return imgURL;
    }

    /**
     * Wraps plain text in html and body elements before parsing, with this fragment as tag
     * handler, so any markup inside the text is rendered and its styles become spans.
     */
    public void setText(TextView tv, String text) {
        String ques = "<html>" + "<body>" + text + "</body></html>";
        tv.setText(Html.fromHtml(ques, null, this));
    }

    /**
     * Handles clicks from the question screen and from the dialogs it opens. The alt_bt buttons
     * belong to the summary dialog and the alt_neterr ones to the image error dialog. Option
     * buttons A to E map to answer indices 0 to 4 of the shuffled list.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.alt_bt_backtocompetition:
                if (alertSummary != null && alertSummary.isShowing()) {
                    alertSummary.dismiss();
                }
                ((MainActivity) getActivity()).loadPreviousFragment();
                break;
            case R.id.alt_bt_review:
                if (alertSummary != null && alertSummary.isShowing()) {
                    alertSummary.dismiss();
                }
                startReview();
                break;
            case R.id.alt_bt_backtostudy:
                if (alertSummary != null && alertSummary.isShowing()) {
                    alertSummary.dismiss();
                }
                ((MainActivity) getActivity()).loadPreviousFragment();
                break;
            case R.id.alt_neterr_retry:
                if (alertSummary != null && alertSummary.isShowing()) {
                    alertSummary.cancel();
                }
                // Retry shows the current question again as a fresh show. The answers are
                // reshuffled, the first-tap state resets, and every image load starts over.
                showQuestion(getView(), currentShownQuestionIndex, true);
                break;
            case R.id.alt_neterr_endsess:
                if (alertSummary != null && alertSummary.isShowing()) {
                    alertSummary.cancel();
                }
                showSummary(true);
                break;
            case R.id.tvfeedback:
                feedbackdialog();
                break;
            case R.id.ques_imv_ans1option:
                checkAnswer(getView(), R.id.ques_imv_ans1option, 0);
                break;
            case R.id.ques_imv_ans2option:
                checkAnswer(getView(), R.id.ques_imv_ans2option, 1);
                break;
            case R.id.ques_imv_ans3option:
                checkAnswer(getView(), R.id.ques_imv_ans3option, 2);
                break;
            case R.id.ques_imv_ans4option:
                checkAnswer(getView(), R.id.ques_imv_ans4option, 3);
                break;
            case R.id.ques_imv_ans5option:
                checkAnswer(getView(), R.id.ques_imv_ans5option, 4);
                break;
            case R.id.ques_bt_endsession:
                // Ending a competition stops the clock first, so the time and score shown in the
                // summary stop changing.
                if (studyType == 2) {
                        stopChronometer(getView());
                }
                showSummary(true);
                break;
            case R.id.ques_bt_next:
                removeWebViews();
                // Moving to the second-to-last index means the question about to show is the last
                // one. For the last question, checkAnswer opens the summary instead of revealing
                // Next.
                if (currentShownQuestionIndex == questionList.size() - 2) {
                    getButton(getView(), R.id.ques_bt_next).setVisibility(View.INVISIBLE);
                }
                showQuestion(getView(), currentShownQuestionIndex + 1, true);
                break;
            default:
                break;
        }
    }

    /**
     * Sets the display bounds and configures the shared image loader with disc caching and a
     * scaling displayer. maxHeight falls back to 70% of the screen height when the scroll view is
     * not yet measured (height 0). Example: on a 1080x1920 screen, maxHeight is 1344 and maxWidth
     * is 1026.
     */
    public void initImageLoader(View rootView) {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        maxHeight = rootView.findViewById(R.id.scrollView1).getHeight();
        if (maxHeight < 1)
        {
            maxHeight = (int) (displaymetrics.heightPixels * 0.70);
        }
        maxWidth = (int) (displaymetrics.widthPixels * 0.95);
        density = getActivity().getResources().getDisplayMetrics().density;
        Elog.d("size", maxWidth + " * " + maxHeight);
        options = new DisplayImageOptions.Builder().resetViewBeforeLoading().cacheOnDisc()
                .displayer(new FadeInBitmapDisplayer(300))
                .displayer(new BitmapDisplayer() {
                    @Override
                    public Bitmap display(Bitmap bitmap, ImageView imageView) {
                        int bmpWid = bitmap.getWidth();
                        int bmpHgt = bitmap.getHeight();
                        Bitmap scaledBit = null;
                        Elog.d("bmp wid x hgt, den", bmpWid + "," + bmpHgt + "," + density);
                        Elog.d("subject name", subjectName);
                        if (!isPhone) {
                            // Tablet rule: an image wider than 150 px and narrower than 60% of
                            // maxWidth, outside Maths, on density above 1.2, is enlarged 1.4x.
                            // Example with maxWidth 1026 (60% is 615): a 400x200 image becomes
                            // 560x280.
                            if (bmpWid <= maxWidth && bmpHgt <= maxHeight) {
                                if (bmpWid > 150 && bmpWid < (int) (maxWidth * 0.60)
                                        && !subjectName.equals("Maths") && density > 1.2) {
                                    Elog.d("subjectname", subjectName);
                                    float scaleRitio;
                                    scaleRitio = 1.4f;
                                    scaledBit = Bitmap.createScaledBitmap(bitmap,
                                            (int) (bitmap.getWidth() * scaleRitio),
                                            (int) (bitmap.getHeight() * scaleRitio),
                                            true);
                                    Elog.d("tab scaling", "30%" + bmpWid + " X " + bmpHgt + " , "
                                            + (int) (bitmap.getWidth() * scaleRitio) + " X "
                                            + (int) (bitmap.getHeight() * scaleRitio));
                                }
                            } else {
                                float inSampleSize = Utils.calculateInSampleSize(
                                        bitmap.getWidth(),
                                        bitmap.getHeight(), maxWidth, maxHeight);
                                scaledBit = Bitmap.createScaledBitmap(bitmap,
                                        (int) (bitmap.getWidth() / inSampleSize),
                                        (int) (bitmap.getHeight() / inSampleSize), true);
                                Elog.d("size reduced", inSampleSize + "");
                            }
                        } else {
                            // Phone rules, first match wins: on density 3 or more and width under
                            // half of maxWidth, double. On density 2 or more with width under 40%
                            // and height under 30% of the bounds, double. On density 1.5 or more
                            // and height under 20 px, double. Otherwise the proportional rule
                            // below applies.
                            if (bmpWid <= maxWidth && bmpHgt <= maxHeight) {
                                int scaleRatio = 2;
                                if (density >= 3 && bmpWid < 0.5 * (maxWidth)) {//All xxhdpi
                                    Elog.d("xxhdpi scaling", scaleRatio + "");
                                    Elog.d("setting img size", bitmap.getWidth() + "x" + bitmap.getHeight() + " , "
                                            + (bitmap.getWidth() * scaleRatio) + " x " + (bitmap.getHeight() * scaleRatio));
                                    scaledBit = Bitmap.createScaledBitmap(
                                            bitmap,
                                            (bitmap.getWidth() * scaleRatio),
                                            (bitmap.getHeight() * scaleRatio),
                                            true);
                                } else if (density >= 2 && bmpWid < 0.4 * (maxWidth) && bmpHgt < 0.3 * (maxHeight)) {//All xhdpi
                                    Elog.d("xhdpi scaling", scaleRatio + "");
                                    Elog.d("setting img size", bitmap.getWidth() + "x" + bitmap.getHeight() + " , "
                                            + (bitmap.getWidth() * scaleRatio) + " x " + (bitmap.getHeight() * scaleRatio));
                                    scaledBit = Bitmap.createScaledBitmap(
                                            bitmap,
                                            (bitmap.getWidth() * scaleRatio),
                                            (bitmap.getHeight() * scaleRatio),
                                            true);
                                } else if (density >= 1.5 && bmpHgt < 20) {  //All HDPI
                                    Elog.d("hdpi scaling", scaleRatio + "");
                                    Elog.d("setting img size", bitmap.getWidth() + "x" + bitmap.getHeight() + " , "
                                            + (bitmap.getWidth() * scaleRatio) + " x " + (bitmap.getHeight() * scaleRatio));
                                    scaledBit = Bitmap.createScaledBitmap(bitmap,
                                            (bitmap.getWidth() * scaleRatio),
                                            (bitmap.getHeight() * scaleRatio),
                                            true);
                                } else if (bmpWid > 150 && bmpWid < (int) (maxWidth * 0.65)
                                        && !subjectName.equals("Maths") && density >= 2) {
                                    Elog.d("subjectname", subjectName);
                                    // Factor 1 + (maxWidth - w) / w, which equals maxWidth / w,
                                    // capped at 1.75. Example: maxWidth 1000 and a 500x300 image
                                    // at density 2 give 2.0, capped to 1.75, so the image becomes
                                    // 875x525.
                                    float value = (1f + (float) (maxWidth - bmpWid) / (float) bmpWid);
                                    if (value > 1.75)
                                        value = 1.75f;
                                    scaledBit = Bitmap.createScaledBitmap(bitmap,
                                            (int) (bitmap.getWidth() * value),
                                            (int) (bitmap.getHeight() * value), true);
                                    Elog.d("tphone !math scaling", "30%" + bmpWid + " X " + bmpHgt + " , "
                                            + (int) (bitmap.getWidth() * value) + " X "
                                            + (int) (bitmap.getHeight() * value));
                                }
                            } else {
                                float inSampleSize = Utils.calculateInSampleSize(
                                        bitmap.getWidth(),
                                        bitmap.getHeight(), maxWidth, maxHeight);
                                scaledBit = Bitmap.createScaledBitmap(bitmap,
                                        (int) (bitmap.getWidth() / inSampleSize),
                                        (int) (bitmap.getHeight() / inSampleSize), true);
                            }
                        }
                        // When no rule applied, the original bitmap is shown and returned
                        // unchanged.
                        if (scaledBit != null){
                            imageView.setImageBitmap(scaledBit);}
                        else {
                            imageView.setImageBitmap(bitmap);
                            scaledBit = bitmap;
                        }
                        return scaledBit;
                    }
                }).bitmapConfig(Bitmap.Config.RGB_565).build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getActivity())
                .defaultDisplayImageOptions(options).build();
        // The loader is the library's shared instance. It is configured here with the options
        // above and destroyed in onDestroyView.
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(config);
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {

    }

    /**
     * Failures and cancellations both count as a finished but failed load, so the pending count
     * still reaches zero.
     */
    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        imageLoadedOrFailed(false);
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        imageLoadedOrFailed(true);
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
        imageLoadedOrFailed(false);

    }

    /**
     * Counts down the pending image loads. When the last one arrives and all succeeded, images are
     * marked done, and the question is revealed if the page is also done; otherwise onPageFinished
     * reveals it. If any load failed, the spinner goes and the network error dialog offers retry
     * or end. Example: with three images and one failure, the third callback brings the count to 0
     * and opens that dialog.
     */
    public void imageLoadedOrFailed(boolean isLoaded) {
        totalImagesToLoad--;
        if (!isLoaded) {
            failiureInLoadingImages = true;
        }
        Elog.d(TAG, totalImagesToLoad + "");
        if (totalImagesToLoad == 0 && !failiureInLoadingImages) {
            isImageLoadComplete = true;
            if (isWebViewLoadComplete) {
                progDialog.cancel();
                startQuestionViewAnimation(getView());
            }
        } else if (totalImagesToLoad == 0 && failiureInLoadingImages) {
            if (progDialog != null && progDialog.isShowing()) {
                progDialog.cancel();
            }
            showNetworkErrorDialog();
        }
    }

    // *****************************Handle html tags*****************************************************************************************************************************************

    private void processUnderline(boolean opening, Editable output) {
        // Opening a tag places a zero-length mark span at the current end of the text. Closing
        // finds the latest mark, removes it, and lays a real underline from the mark to the
        // current end when that range is non-empty. Example: a mark at 5 with the text now 12 long
        // underlines characters 5 to 12.
        int len = output.length();
        if (opening) {
            output.setSpan(new UnderlineSpan(), len, len, Spannable.SPAN_MARK_MARK);
        } else {
            Object obj = getLast(output, UnderlineSpan.class);
            int where = output.getSpanStart(obj);
            output.removeSpan(obj);
            if (where != len) {
                output.setSpan(new UnderlineSpan(), where, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    /**
     * Works like processUnderline but with a foreground colour. A white code, after trimming, is
     * drawn as black, since the question area is given a white background. The colour string must
     * be one that Color.parseColor accepts.
     */
    private void processColor(boolean opening, Editable output, String color) {
        int len = output.length();
        if (opening) {
            String coderemov = color;
            String colordel = "#ffffff";
            if (coderemov.trim().equals(colordel)) {
                coderemov = "#000000";
            }
            output.setSpan(new ForegroundColorSpan(Color.parseColor(coderemov)), len, len, Spannable.SPAN_MARK_MARK);
        } else {
            Object obj = getLast(output, ForegroundColorSpan.class);
            int where = output.getSpanStart(obj);
            output.removeSpan(obj);
            if (where != len) {
                String coderemov = color;
                String colordel = "#ffffff";
                if (coderemov.trim().equals(colordel)) {
                    coderemov = "#000000";
                }
                output.setSpan(new ForegroundColorSpan(Color.parseColor(coderemov)), where, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    /**
     * Returns the most recent span of the given type that is still a zero-length mark
     * (SPAN_MARK_MARK), scanning from the end. Returns null when there is none.
     */
    private Object getLast(Editable text, Class kind) {
        Object[] objs = text.getSpans(0, text.length(), kind);
        if (objs.length == 0) {
            return null;
        } else {
            for (int i = objs.length; i > 0; i--) {
                if (text.getSpanFlags(objs[i - 1]) == Spannable.SPAN_MARK_MARK) {
                    return objs[i - 1];
                }
            }
            return null;
        }

    }

    /**
     * Html calls this for tags it does not render itself. The handler API gives no attributes, so
     * for opening tags it reads the parser's private fields theNewElement, theAtts and data by
     * reflection to get the raw attribute strings. If those fields are missing, the exception is
     * caught and both pending-style flags are cleared.
     */
    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        if (opening) {
            try {
                Field field_theNewElement = xmlReader.getClass().getDeclaredField("theNewElement");
                field_theNewElement.setAccessible(true);
                Object element = field_theNewElement.get(xmlReader);
                Field field_theAtts = element.getClass().getDeclaredField("theAtts");
                field_theAtts.setAccessible(true);
                Object attrs = field_theAtts.get(element);
                Field field_data = attrs.getClass().getDeclaredField("data");
                field_data.setAccessible(true);
                String[] data = (String[]) field_data.get(attrs);
                boolean isUnderline = false;
                boolean isColor = false;
                for (String string : data) {
                    if (string != null && string.contains("text-decoration: underline;") )
                    {
                            isUnderline = true;

                    }
                    // Takes the text from "color" up to the next ";" and strips the name, colon
                    // and spaces. Example: "color: #ff0000; font-size: 12px" yields "#ff0000".
                    // Only values starting with "#" are applied.
                    if (string!=null && string.contains("color"))
                    {
                        int start = string.indexOf("color", 0);
                        int end = string.indexOf(";", start);
                        String finalColorCode = string.substring(start, end);
                        processedColorCode = finalColorCode.replace("color", "").replace(":", "").replace(";","").trim();
                        Elog.d("colorcode",processedColorCode);
                        if(processedColorCode.startsWith("#")) {
                            isColor = true;
                        }
                    }
                }
                if (isUnderline)
                {
                    isUnderlineTagProcessing = true;
                    processUnderline(opening, output);
                }
                if (isColor)
                {
                    isColorTagProcessing = true;
                    processColor(opening, output,processedColorCode);
                }
            } catch (Exception e) {
                e.printStackTrace();
                isUnderlineTagProcessing=false;
                isColorTagProcessing=false;
            }
        }
        // The closing half runs on the first closing tag seen while a flag is set, ending the span
        // started at the matching opening.
        if (isUnderlineTagProcessing) {
            if (!opening)
            {
               isUnderlineTagProcessing=false;
                processUnderline(opening, output);
            }
        }
        if (isColorTagProcessing)
        {
            if (!opening)
            {
                isColorTagProcessing=false;
                processColor(opening,output,processedColorCode);
            }
        }

    }

    /**
     * Despite the name, only trailing newline characters are removed, and null becomes an empty
     * string. Example: "ab\n\n" stops at index 1 and returns "ab", while "\n" alone returns an
     * empty sequence.
     */
    public static CharSequence trimTrailingWhitespace(CharSequence source) {

        if(source == null)
            return "";

        int i = source.length();
        Elog.d("char",source.length()+"");

        // skip trailing newline characters
        while(--i >= 0 && source.charAt(i) == '\n') {
            Elog.d("char",source.charAt(i)+"");
        }

        return source.subSequence(0, i+1);
    }

    /**
     * Every tap is recorded for restore, even after the question is solved. Grading happens only
     * until a correct option is found. The first tap fixes the question's correctness flag and, in
     * competition, the tallies. Every wrong tap costs 200. Example: a wrong tap then a correct one
     * adds one incorrect, subtracts 200, and gives no +100, because the correct tap is no longer
     * the first.
     */
    public void checkAnswer(View rootView, int img_ViewID, int optionNo) {
        selectedOptionList.add(optionNo);
        selectedImageList.add(img_ViewID);
        if (!isQuestionAnswered) {
            QuestionBean ques = questionList.get(currentShownQuestionIndex);
            AnswerBean ans = ques.getAnswers().get(optionNo);
            if (ans.isCorrect()) {
                Elog.d("Answer ", "IS CORRECT");
                if (questionAnsweredFirstTime) {
                    questionAnsweredFirstTime = false;
                    ques.setQuestionAnsweredCorect(true);
                    if (studyType == 2) {
                        compCorrect = compCorrect + 1;
                        setScore(POINT_CORRECT_ANSWER);
                    }
                }
                getButton(rootView, img_ViewID).setBackgroundResource(R.drawable.option_check);
                getButton(rootView, img_ViewID).setText("");
                isQuestionAnswered = true;
                // Solving the last question in the list ends the session. The competition clock is
                // stopped and the summary opens with update set, which allows the final save.
                if (currentShownQuestionIndex != questionList.size() - 1) {
                    getButton(rootView, R.id.ques_bt_next).setVisibility(View.VISIBLE);
                } else {
                    if (studyType == 2) {
                        stopChronometer(rootView);
                    }
                    showSummary(true);
                }
            } else {
                Elog.d("answer ", "is wrong");
                if (questionAnsweredFirstTime) {
                    questionAnsweredFirstTime = false;
                    ques.setQuestionAnsweredCorect(false);
                    if (studyType == 2) {
                        compIncorrect = compIncorrect + 1;
                    }
                }
                if (studyType == 2) {
                    setScore(POINT_WRONG_ANSWER);
                }
                getButton(rootView, img_ViewID).setBackgroundResource(R.drawable.option_wrong);
                getButton(rootView, img_ViewID).setText("");
            }
        }
    }

    /**
     * Builds and shows the session summary unless one is already showing. Answered count is the
     * current index plus one if the current question was tapped. Example: at index 4, tapped, with
     * 3 correct, that is 5 answered, 2 missed and 60% by integer division. Zero answered gives 0%
     * without dividing.
     */
    public void showSummary(boolean update) {
        if (alertSummary == null || !alertSummary.isShowing()) {
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.alt_review, null);
            TextView totalQues = getTextView(view, R.id.alt_review_totalques);
            TextView missedQues = getTextView(view, R.id.alt_review_missed);
            TextView scoreQues = getTextView(view, R.id.alt_review_score);
            TextView correctQues = getTextView(view, R.id.alt_review_correct);
            Button backToStudyPlan = getButton(view, R.id.alt_bt_backtostudy);
            Button review = getButton(view, R.id.alt_bt_review);
            setBackGroundOfDialog(view);
            setBGForButtonAccordTheme(review);
            setFontForButton(view, R.id.alt_bt_backtostudy);
            setFontForButton(view, R.id.alt_bt_review);
            setFontForTV(view, R.id.alt_review_totalques);
            setFontForTV(view, R.id.alt_review_missed);
            setFontForTV(view, R.id.alt_review_score);
            setFontForTV(view, R.id.alt_review_correct);
            setFontForTV(view, R.id.textView2);
            setFontForTV(view, R.id.textView3);
            setFontForTV(view, R.id.textView4);
            setFontForTV(view, R.id.alt_tv_reviewscoreplace);
            setFontForTV(view, R.id.textView5);
            setFontForTV(view, R.id.textView1);
            int correctAns = getCorrectQuestions();
            int noQuesAnswered;
            if (!questionAnsweredFirstTime) {
                noQuesAnswered = currentShownQuestionIndex + 1;
            } else {
                noQuesAnswered = currentShownQuestionIndex;
            }
            int percentage;
            if (noQuesAnswered == 0)
                percentage = 0;
            else percentage = correctAns * 100 / noQuesAnswered;

            totalQues.setText(String.valueOf(noQuesAnswered));
            correctQues.setText(String.valueOf(correctAns));
            missedQues.setText(String.valueOf(noQuesAnswered - correctAns));
            scoreQues.setText(String.valueOf(percentage) + "%");

            // Normal study hides Review when nothing was missed. Only on the first summary, 90% or
            // more sets the "showrate" preference, and a session with at least one answer is saved
            // for review.
            if (studyType == 0) {
                backToStudyPlan.setOnClickListener(this);
                review.setOnClickListener(this);
                if (correctAns == noQuesAnswered) {
                    review.setVisibility(View.INVISIBLE);
                }
                if (!sessionCompletedFirstTime) {
                    if (percentage >= 90) {
                        Utils.setValueInSharedPreference(getActivity(), "showrate", "");
                    }
                    sessionCompletedFirstTime = true;
                    if (noQuesAnswered > 0) {
                        saveSession(correctAns, noQuesAnswered);
                    }
                }

            } else if (studyType == 2) {
                backToStudyPlan.setVisibility(View.GONE);
                review.setVisibility(View.GONE);
                String score = totalCompScore + "";
                getTextView(view, R.id.alt_tv_reviewscoreplace).setVisibility(View.VISIBLE);
                getTextView(view, R.id.alt_bt_backtocompetition).setVisibility(View.VISIBLE);
                view.findViewById(R.id.lin5).setVisibility(View.VISIBLE);
                getTextView(view, R.id.alt_tv_reviewscoreplace).setText("Percent Correct :");
                getTextView(view, R.id.alt_comp_score).setText(score);
                getButton(view, R.id.alt_bt_backtocompetition).setOnClickListener(this);
                // Competition results are submitted and stored only when every question was
                // answered and the caller allowed an update. Restores pass false, so a rebuilt
                // summary does not submit again.
                if (noQuesAnswered == questionList.size() && update) {
                    ((MainActivity) getActivity()).updateScoreInGameCentre(
                            Integer.parseInt(score), subjectName);
                    saveCompetition();
                }

            } else if (studyType == 1){
                backToStudyPlan.setOnClickListener(this);
                review.setOnClickListener(this);
                if (correctAns == noQuesAnswered) {
                    review.setVisibility(View.INVISIBLE);
                }
            }
            // The dialog is not cancelable, so it leaves only through its own buttons.
            alertSummary = new Dialog(getActivity());
            alertSummary.setContentView(view);
            alertSummary.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            alertSummary.show();
            alertSummary.setCancelable(false);
        }

    }

    /**
     * Offers retry or ending the session after an image failed to load. It is stored in
     * alertSummary, so while it is showing, onSaveInstanceState records "alertsummaryshown" as
     * true.
     */
    public void showNetworkErrorDialog() {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.altd_netwerror_imgload, null);
        getTextView(view, R.id.alt_neterr_retry).setOnClickListener(this);
        getTextView(view, R.id.alt_neterr_endsess).setOnClickListener(this);
        alertSummary = new Dialog(getActivity());
        alertSummary.setContentView(view);
        alertSummary.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertSummary.setCancelable(false);
        alertSummary.show();
    }

    /**
     * Counts the questions from index 0 through the current one whose first tap was correct, as
     * stored on each QuestionBean.
     */
    public int getCorrectQuestions() {
        int noCorrect = 0;
        for (int i = 0; i <= currentShownQuestionIndex; i++) {
            if (questionList.get(i).isQuestionAnsweredCorect()) {
                noCorrect++;
            }
        }
        return noCorrect;
    }

    /**
     * Restarts the screen on just the answered questions whose first tap was wrong, shuffled
     * afresh from index 0. Example: five answered with questions 2 and 4 missed shows "Question 1
     * of 2".
     */
    public void startReview() {

        ArrayList<QuestionBean> tempQuestionList = new ArrayList<QuestionBean>();
        int noQuesAnswered;
        if (!questionAnsweredFirstTime) {
            noQuesAnswered = currentShownQuestionIndex + 1;
        } else {
            noQuesAnswered = currentShownQuestionIndex;
        }
        for (int i = 0; i < noQuesAnswered; i++) {
            if (!questionList.get(i).isQuestionAnsweredCorect()) {
                tempQuestionList.add(questionList.get(i));
            }
        }
        questionList = tempQuestionList;
        currentShownQuestionIndex = 0;
        showQuestion(getView(), 0, true);
    }

    /**
     * Stores a competition result. The time and score are read back from their on-screen labels,
     * with the label prefix stripped, and saved with the current time in milliseconds and the user
     * and subject ids. Returns the database's success flag.
     */
    public boolean saveCompetition() {
        String time = getTextView(getView(), R.id.ques_tv_time).getText().toString();
        String score = getTextView(getView(), R.id.ques_tv_sessscore).getText().toString()
                .replace(SESSION_PLACEHOLD, "");
        GalaxyDB database = new GalaxyDB(getActivity());
        CompetitionBean bean = new CompetitionBean();
        bean.setCompDate(System.currentTimeMillis());
        bean.setCompScore(score);
        bean.setCompTime(time);
        bean.setUserID(userId);
        bean.setSubjectID(getArguments().getString("subjectid"));
        database.open();
        boolean isUpdated = database.saveCompetitionDetails(bean);
        database.close();
        return isUpdated;
    }

    /**
     * Saves a normal session and the missed questions among the first total for later review. The
     * score is a rounded percentage: 2 of 3 gives 66.67, stored as "67". The only caller guards
     * total above zero.
     */
    public boolean saveSession(int correct, int total) {
        SessionBean temp = new SessionBean();
        ArrayList<QuestionBean> tempQuestionList = new ArrayList<QuestionBean>();
        temp.setSesionDate(String.valueOf(System.currentTimeMillis()));
        GalaxyDB database = new GalaxyDB(getActivity());
        float scored = correct * 100.0f / total;
        temp.setSessionScore(String.valueOf(Math.round(scored)));
        temp.setSessionTopicID(topicID);
        temp.setSessionCorrectQuestions(String.valueOf(correct));
        temp.setSessionTotalQuestions(String.valueOf(total));
        temp.setSesionDate(String.valueOf(System.currentTimeMillis()));
        temp.setSessionUserID(userId);
        for (int i = 0; i < total; i++) {
            if (!questionList.get(i).isQuestionAnsweredCorect()) {
                tempQuestionList.add(questionList.get(i));
            }
        }
        database.open();
        boolean isUpdated = database.saveQuestionsForReview(tempQuestionList, temp);
        database.close();
        return isUpdated;
    }

    /**
     * The back key opens the summary and is consumed, so it does not leave the screen directly.
     * Other keys pass through.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        Elog.d("back", "back");
        if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
            showSummary(true);
            return true;
        }
        return false;
    }

    /**
     * A competition's clock stops while the fragment is paused. isPaused keeps startChronometer
     * from restarting it until onResume clears the flag. A non-null timer means the clock has run
     * at least once.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (studyType == 2 && timer != null) {
            try {
                stopChronometer(getView());
                isPaused = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A finished competition, its summary showing, keeps its clock stopped.
        if (studyType == 2 && timer != null && (alertSummary == null || !alertSummary.isShowing())) {
            try {
                // isPaused must be cleared before the call, because startChronometer refuses to
                // start while it is set.
                isPaused = false;
                startChronometer(getView(), true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Adds a score change under syncObj and refreshes the label. tvScore is only assigned in
     * competition setup, and every caller is limited to competition mode.
     */
    public void setScore(int score) {
        synchronized (syncObj) {
            totalCompScore += score;
            tvScore.setText(SESSION_PLACEHOLD + String.valueOf(totalCompScore));
        }
    }

    private TextView tvScore;

    /**
     * Opens the feedback dialog. "selectedfeed" is reset to 0 and read back on submit as an index
     * into feedcontents. Child clicks return true, so the list does no default child handling.
     * Group clicks return false, so groups still expand and collapse.
     */
    private void feedbackdialog() {
        feedAdapter = new FeedBackAdapter(getActivity(), feeddatahead, feedcontents);
        Utils.setIntValueInSharedPreference(getActivity(), "selectedfeed", 0);
        feedbackDialog = new Dialog(getActivity());
        feedbackDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        feedbackDialog.setContentView(R.layout.altd_feedbackdialog);
        setFontsForFeedBack();
        Button btsubmit = (Button) feedbackDialog.findViewById(R.id.feedsubmit);
        Button btcancel = (Button) feedbackDialog.findViewById(R.id.feedcancel);
        Button btclose = (Button) feedbackDialog.findViewById(R.id.feedclose);
        final RelativeLayout rlfeedthanks = (RelativeLayout) feedbackDialog
                .findViewById(R.id.rlfeedthanks);
        TextView tvfeedthanks = (TextView) feedbackDialog.findViewById(R.id.tvfeedthanks);
        final EditText etcomments = (EditText) feedbackDialog.findViewById(R.id.commentsfeeds);
        feedbacklist = (ExpandableListView) feedbackDialog.findViewById(R.id.expandablefeeds);
        feedbacklist.setAdapter(feedAdapter);
        feedbacklist.setOnChildClickListener(new OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                    int childPosition, long id) {
                return true;
            }
        });
        feedbacklist.setOnGroupClickListener(new OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,
                    long id) {
                return false;
            }
        });

        btsubmit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String getcomment = "";
                if (etcomments != null) {
                    getcomment = etcomments.getText().toString();
                }
                // The question id comes from the preference that showQuestion writes for the
                // question on screen. The plain-text message puts one field per line and is sent
                // by an async task to fixed addresses. The result comes back in
                // onFeedBackAsyncCompleted.
                String questionid = Utils
                        .getValueFromSharedPreference(getActivity(), "questionid");
                String schoolname = Utils.getValueFromSharedPreference(getActivity(), "schoolname");
                int highlightedfeed = Utils.getIntValueFromSharedPreference(getActivity(),
                        "selectedfeed");
                getsubfeed = feedcontents.get(highlightedfeed);
                String message = "UserID:" + "Android_user" + System.getProperty("line.separator")
                        + "School:" + schoolname + System.getProperty("line.separator")
                        + "QuestionID: " + questionid + System.getProperty("line.separator")
                        + "Feedback Type:" + getsubfeed + System.getProperty("line.separator")
                        + "Comments: " + getcomment + System.getProperty("line.separator");

                SmtpClient email = new SmtpClient();
                email.setFromAddress("app@quizmail.example", "Quiz App");
                email.setToAddress("info@quizmail.example", "info");

                email.setSubject("Question Feedback");
                email.setContent(message);
                new EmailFeedbackAsync(QuestionsFragment.this, email).execute();
            }
        });

        btcancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                feedbackDialog.dismiss();
            }
        });

        btclose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                feedbackDialog.dismiss();
            }
        });

        feedbackDialog.show();
    }

    /**
     * Applies the bundled typeface to the feedback dialog's buttons and labels. It needs
     * feedbackDialog to already hold its content view.
     */
    private void setFontsForFeedBack() {
        Button btsubmit = (Button) feedbackDialog.findViewById(R.id.feedsubmit);
        Button btcancel = (Button) feedbackDialog.findViewById(R.id.feedcancel);
        Button btclose = (Button) feedbackDialog.findViewById(R.id.feedclose);
        TextView tvfeedthanks = (TextView) feedbackDialog.findViewById(R.id.tvfeedthanks);
        TextView tvsection = (TextView) feedbackDialog.findViewById(R.id.tvheadsection);
        TextView tvsubsectioncomment = (TextView) feedbackDialog.findViewById(R.id.tvsubsection);
        Typeface typeFaceNormal = Typeface.createFromAsset(getActivity().getAssets(),
                "fonts/GIL_____.TTF");
        btsubmit.setTypeface(typeFaceNormal);
        btcancel.setTypeface(typeFaceNormal);
        btclose.setTypeface(typeFaceNormal);
        tvfeedthanks.setTypeface(typeFaceNormal);
        tvsection.setTypeface(typeFaceNormal);
        tvsubsectioncomment.setTypeface(typeFaceNormal);
    }

    /**
     * The order of these six categories matters, because the submit handler picks one by its
     * "selectedfeed" index.
     */
    private void subfeedlist() {
        feeddatahead = new ArrayList<String>();
        feedcontents = new ArrayList<String>();
        feedcontents.add("Typo or grammatical error");
        feedcontents.add("Answer choices are incorrect");
        feedcontents.add("Questions do not fit standard");
        feedcontents.add("Question is too difficult or too easy");
        feedcontents.add("Inappropriate content in question");
        feedcontents.add("Other");
    }

    /**
     * On success, the still-open feedback dialog swaps its form section for the thank-you section.
     * Errors go to handleError and leave the form as it was.
     */
    public void onFeedBackAsyncCompleted(GalaxyHttpResponse<String> output) {
        if (output.isHasError()) {
            handleError(output.getErrorType());
        } else {
            RelativeLayout rlthanks = (RelativeLayout) feedbackDialog.findViewById(R.id.rlfeedthanks);
            RelativeLayout rlset = (RelativeLayout) feedbackDialog.findViewById(R.id.rlsubsection);
            rlset.setVisibility(View.GONE);
            rlthanks.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Destroys the shared image loader before the view goes. Any exception from it is logged
     * rather than thrown.
     */
    @Override
    public void onDestroyView() {
        if (imageLoader != null) {
            try {
                imageLoader.destroy();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onDestroyView();
    }

    /**
     * Returns the live list itself, not a copy, so changes made by the caller affect this screen.
     */
    public ArrayList<QuestionBean> getQuestionList() {
        return questionList;
    }

    /**
     * Pairs an image view with the URL it should show. showQuestion collects these first and
     * starts the loads only after the total count is known.
     */
    private class ImageLoadingDetails {
        public ImageLoadingDetails(ImageView imageView, String url) {
            super();
            this.imageView = imageView;
            this.url = url;
        }

        ImageView imageView;
        String url;
    }

    /**
     * Writes every key the restore methods read, plus the "instance saved" marker that
     * onCreateView looks for. Competition state stops the clock first, so the saved elapsed time
     * and last tick time describe a stopped clock.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        Elog.d("saved ques index", "" + currentShownQuestionIndex);

		outState.putString("instance saved", "saved");
		outState.putSerializable("questionlist", questionList);
		outState.putInt("currentindex", currentShownQuestionIndex);
		outState.putIntegerArrayList("selctedoptionlist", selectedOptionList);
		outState.putIntegerArrayList("imageviewidlist", selectedImageList);
		outState.putBoolean("sessioncompletedonce", sessionCompletedFirstTime);
		outState.putBoolean("questionanswered", questionAnsweredFirstTime);
		if (alertSummary != null && alertSummary.isShowing()) {
			outState.putBoolean("alertsummaryshown", true);
		} else {
			outState.putBoolean("alertsummaryshown", false);
		}
		if (studyType == 2) {
			try {
				stopChronometer(getView());
			} catch (Exception e) {
				e.printStackTrace();
			}
			outState.putInt("totalCompScore", totalCompScore);
			outState.putInt("compCorrect", compCorrect);
			outState.putInt("compIncorrect", compIncorrect);
			outState.putLong("prevtimerTickInterval", prevtimerTickInterval);
			outState.putLong("timerSeconds", timerSeconds);
		}
		super.onSaveInstanceState(outState);
	}

    /**
     * Takes the text after "base64,", with 7 being that marker's length, decodes it, and
     * re-encodes it as a quality 100 JPEG in the app's external files directory, named by the
     * current time in milliseconds. inScaled false keeps the pixels at their decoded size. Returns
     * the absolute path, or an empty string on any exception after closing the stream.
     */
    public static String getImagePath(String encodimage, Context context){
        String imagePath =  "";
        FileOutputStream fos = null;
        try {
            String imageData = encodimage.substring(encodimage.indexOf("base64,") + 7, encodimage.length());
             Elog.d("enc", imageData);
             byte[] imgBytes=  Base64.decode(imageData, Base64.DEFAULT);
            File imFile = new File(context.getExternalFilesDir(null), System.currentTimeMillis() + ".jpg");
             BitmapFactory.Options opt = new BitmapFactory.Options();
             fos = new FileOutputStream(imFile);
             opt.inScaled = false;
             Bitmap bmp = BitmapFactory.decodeByteArray(imgBytes, 0, imgBytes.length,opt);
             Log.d("decoded","true");
             bmp.compress(Bitmap.CompressFormat.JPEG,100,fos);
             imagePath = imFile.getAbsolutePath();
             fos.close();
         }catch (Exception e){
            e.printStackTrace();
            imagePath = "";
            try {
                if (fos != null) fos.close();
            } catch (Exception closeError) {
                closeError.printStackTrace();
            }
         }
         return imagePath;
    }

}
