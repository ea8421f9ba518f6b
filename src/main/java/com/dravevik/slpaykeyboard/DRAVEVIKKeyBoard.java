/*
 * Custom on-screen keyboard view that builds three layouts of buttons: letters, digits with
 * symbols, and digits only. Each time the view is built, the key order in these layouts is rotated
 * by random offsets, and the view swaps the layouts in and out of itself. Key presses edit a
 * hidden EditText and, in step, add one mask character per typed character to maskedText. The
 * small listener classes share these package-visible fields to delete, clear, insert spaces,
 * switch layouts and toggle case. Touching a letter key shows an enlarged preview popup, and the
 * dismiss handler hides it shortly after release. On the done key, getPassword hands the login id,
 * a timestamp taken at build time and the typed text (or the card number plus native getMd5 of it)
 * to the native EncPw function.
 */
package com.dravevik.slpaykeyboard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.IBinder;
import android.text.Editable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 自定义软键盘类
 */
@SuppressLint("HandlerLeak")
public class DRAVEVIKKeyBoard extends TableLayout implements View.OnClickListener,
        View.OnTouchListener {
    /**文本输入框*/
    EditText inputField;
    /**输入框内容*/
    Editable inputText;
    /**已掩盖的文本输入框内容*/
    Editable maskedText;
    /**上方更新内容的面板*/
    TableRow topRow;
    /**包含英文字母的第一行*/
    private TableRow letterRow1;
    /**包含英文字母的第二行*/
    private TableRow letterRow2;
    /**包含英文字母的第三行*/
    private TableRow letterRow3;
    /**包含123和完成按钮的第四行*/
    private TableRow letterRow4;
    /**字母按钮的缓存数组*/
    Button letterButtons[];
    /**数字按钮的缓存数组*/
    private Button[] numericButtons;
    /**数字键盘所有行的缓存数组*/
    TableRow[] numericRows;
    /**仅数字键盘所有的按键的缓存数组*/
    private Button[] digitButtons;
    /**仅数字键盘所有布局的缓存数组*/
    private TableRow[] digitRows;
    /**自定义键盘布局参数对象*/
    private TableLayout.LayoutParams rowParams;
    /**自定义键盘按钮布局参数对象*/
    private TableRow.LayoutParams keyParams;
    /**每个按键的高度*/
    private int keyHeight;
    /**按钮上字号*/
    private float textSize = 20;
    /**可见性标志*/
    private boolean visible=false;
    /**显示数字键盘的标志*/
    private boolean useDigitLayout = false;
    /**大小写标志*/
    boolean uppercase;
	/**上下文对象 */
	Context context;
	/**屏蔽符字符 •*/
    static String maskChar = String.valueOf((char)(8226));
	/**按键气泡*/
    private TextView popupText;
	/**按钮气泡弹窗*/
    PopupWindow popup;
	/**气泡窗口宽度*/
    private int popupWidth;
	/**气泡窗口高度*/
    private int popupHeight;
	/**最后触摸过的View*/
    private View lastTouched;
	/**第一行字母序列*/
    private static char[] letterRowChars = {'q', 'w', 'e', 'r', 't', 'y', 'u',
            'i', 'o', 'p'};
	/**第二行字母序列*/
    private static char[] asdfRowChars = {'a', 's', 'd', 'f', 'g', 'h',
            'j', 'k', 'l'};
	/**第三行字母序列*/
    private static char[] zxcvRowChars = {'z', 'x', 'c', 'v', 'b', 'n', 'm'};
    /**回调接口*/
    InputFinishListener inputListener;
    /**适用于开户 */
    private boolean kaihuMode;
    /**
     * Static guard for the one-time System.loadLibrary call in initView: it starts true and is set
     * false after loading, so later keyboards in the same process skip the load.
     */
    private static boolean libLoaded = true;
	/**用户登录ID */
	private String appLoginId;
    /**会员卡号，用于非开户模式*/
    private String cardNo;
    /**标准化系统日期*/
    private static String calDate;

    /**
     * Native functions resolved from the library loaded in initView; getPassword calls EncPw and
     * getMd5.
     */
    private static native String EncPw(String appLoginId, String DATE,String pwd);
    
    private static native String clacMac(String mac);
    
    private static native String getMd5(String mac);

    /**
     * Inflation constructor; context must be stored before initView, because every row builder
     * creates its views from this.context.
     */
    public DRAVEVIKKeyBoard(Context context, AttributeSet attrs) {
        super(context, attrs);
		/* 键盘上下文对象赋予键盘类 */
        this.context = context;
        
        /* 视图初始化 */
        initView();
    }

    /**
     * Builds every layout once and keeps them in fields, so switching layouts later only
     * re-attaches existing rows.
     */
    private void initView() {

        // isInEditMode skips the native load when the view is rendered in a layout editor preview.
        if (!isInEditMode() && libLoaded) {
            System.loadLibrary("EncPw");
            libLoaded = false;
        }
        setBackgroundColor(Color.rgb(227, 231, 238));
		/* 设置键盘按键高度 */
        keyHeight = dipToPx(50);
        /* 高度不合法时，采用默认值 */
        if (keyHeight == 0)
            keyHeight = 100;
		/* 新建键盘行参数对象 */
        rowParams = new TableLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		/* 新建键盘按键参数对象 */
        keyParams = new TableRow.LayoutParams();
        // Width 0 with weight 1 makes keys split a row's width by weight, so a weight-4 key is
        // four times as wide as a normal key.
        keyParams.width = 0;
        keyParams.height = keyHeight;
        keyParams.weight = 1;
		/* 初始化键盘上方的表示框 */
        topRow = new TableRow(context);
        topRow.setLayoutParams(rowParams);
        topRow.setGravity(android.view.Gravity.CENTER);
        TableRow.LayoutParams lp = new TableRow.LayoutParams();
        lp.width = LayoutParams.WRAP_CONTENT;
        lp.height = LayoutParams.WRAP_CONTENT;
		/* 新建键盘输入框文本视图 */
        inputField = new EditText(context);
        // inputText is the EditText's own Editable, so inserting into it moves the field's cursor;
        // onClick relies on that movement to detect a successful insert.
        inputText = inputField.getText();
        // Separate Editable that the key handlers keep in step with inputText, one mask character
        // per real character.
        maskedText = Editable.Factory.getInstance().newEditable("");
        // The real field stays GONE inside the top row: keys edit it without it ever being shown.
        inputField.setVisibility(View.GONE);
        topRow.addView(inputField);
        ImageView closeButton = new ImageView(context);
        closeButton.setLayoutParams(lp);
		/* 设置默认的图标 */
        try {
            // If the asset fails to load, the stack trace is printed and the close icon is left
            // without an image.
            closeButton.setImageBitmap(AssetBitmapLoader.loadAssetBitmap(context,
                    "down_b.png"));
        } catch (Exception e){
            e.printStackTrace();
        }
        closeButton.setOnClickListener(new HideKeyboardListener(this));
        topRow.addView(closeButton);
        TextView keyboardTitle = new TextView(context);
        keyboardTitle.setText("安全键盘");
        keyboardTitle.setLayoutParams(lp);
        // The title text hides the keyboard too, so the whole top bar acts as a close control.
        keyboardTitle.setOnClickListener(new HideKeyboardListener(this));
        int keyboardlp = dipToPx(5);
        keyboardTitle.setPadding(keyboardlp,keyboardlp,keyboardlp,keyboardlp);
        topRow.addView(keyboardTitle);

        // Stored in the static calDate, so every keyboard instance shares the timestamp of the
        // most recently built one; getPassword passes it to EncPw.
        calDate = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis()));
        /* 创建字母行 */
        buildLetterRows();
        /* 创建数字键盘 */
		buildNumericRows();
        /* 创建仅数字键盘 */
        buildDigitRows();
        

        /* 根据可见标志位显示键盘内容 */
        if (getVisibility() == View.VISIBLE) {
            // When the view starts hidden, no rows are attached until showKeyboard is called.
            showKeyboard();
        }
    }
	/* 1.1 创建字符键盘 */

    @SuppressLint("ClickableViewAccessibility")
    private void buildLetterRows() {//创建四行字母键盘及按键气泡
        // Creates the 26 letter keys, the shift, delete, "123", comma, space, dot and done keys,
        // and the key preview popup.
        letterRow1 = new TableRow(context);
        letterRow1.setLayoutParams(rowParams);
        letterButtons = new Button[26];
        // Each row gets its own random offset that rotates its letters; with letterBase 3 the
        // first row reads r t y u i o p q w e.
        int letterBase = (int) (letterRowChars.length * Math.random());
        int i;
        // The index i runs on across rows: 0-9 is row one, 10-18 is row two and 19-25 is row
        // three, which fills all 26 slots of letterButtons.
        for (i = 0; i < 10; i++) {
            letterButtons[i] = new Button(context);
            letterButtons[i].setTextSize(textSize);
            letterButtons[i].setPadding(0, 0, 0, 0);
            letterButtons[i].setText(String.valueOf(letterRowChars[(i
                    + letterBase)
                    % (letterRowChars.length)]));
            letterButtons[i].setLayoutParams(keyParams);
            letterButtons[i].setOnTouchListener(this);
            letterButtons[i].setOnClickListener(this);
            letterButtons[i].setAllCaps(false);
            letterRow1.addView(letterButtons[i]);
        }
		/* 创建第一行键盘 */

        letterRow2 = new TableRow(context);
        letterRow2.setLayoutParams(rowParams);
        TableRow.LayoutParams letterRow2_EdgeKeyParams = new TableRow.LayoutParams();
        letterRow2_EdgeKeyParams.width = 0;
        letterRow2_EdgeKeyParams.height = keyHeight;
        // Half-weight spacers on both sides plus nine weight-1 keys give a total weight of 10,
        // matching the ten-key first row.
        letterRow2_EdgeKeyParams.weight = (float) 0.5;
        View letterRow2_space1 = new View(context);
        letterRow2_space1.setLayoutParams(letterRow2_EdgeKeyParams);
        letterRow2.addView(letterRow2_space1);
       
        letterBase = (int) (asdfRowChars.length * Math.random());
        // base2 counts the position within this row, because i starts at 10; with letterBase 7 the
        // row starts k, l, a, s.
        int base2 = 0;
        for (; i < 19; i++) {
            letterButtons[i] = new Button(context);
            letterButtons[i].setTextSize(textSize);
            letterButtons[i].setPadding(0, 0, 0, 0);
            letterButtons[i].setText(String.valueOf(asdfRowChars[(base2++ + letterBase)
                    % (asdfRowChars.length)]));
            letterButtons[i].setLayoutParams(keyParams);
            letterButtons[i].setOnTouchListener(this);
            letterButtons[i].setOnClickListener(this);
            letterButtons[i].setAllCaps(false);
            letterRow2.addView(letterButtons[i]);
        }
		/* 创建第二行键盘 */

        View letterRow2_space2 = new View(context);
        letterRow2_space2.setLayoutParams(letterRow2_EdgeKeyParams);
        letterRow2.addView(letterRow2_space2);
		/* 创建第二行两边的边界留白 */

        letterRow3 = new TableRow(context);
        letterRow3.setLayoutParams(rowParams);
        TableRow.LayoutParams letterRow3_EdgeKeyParams = new TableRow.LayoutParams();
        letterRow3_EdgeKeyParams.width = 0;
        letterRow3_EdgeKeyParams.height = keyHeight;
        // Weight 1.5 for shift and delete around seven letters again totals 10; the "123" key
        // reuses these parameters.
        letterRow3_EdgeKeyParams.weight = (float) 1.5;
        ImageButton shift = new ImageButton(context);
        try {
            shift.setImageBitmap(AssetBitmapLoader.loadAssetBitmap(context,
                    "shift_off.9.png"));
        } catch (Exception e){
            e.printStackTrace();
        }
        shift.setLayoutParams(letterRow3_EdgeKeyParams);
        shift.setOnClickListener(new ShiftClickListener(this));
        letterRow3.addView(shift);
        letterBase = (int) (zxcvRowChars.length * Math.random());
        base2 = 0;
        // base2 advances in the loop header here; with letterBase 5 the row reads n m z x c v b.
        for (; i < 26; i++, base2++) {
            letterButtons[i] = new Button(context);
            letterButtons[i].setTextSize(textSize);
            letterButtons[i].setPadding(0, 0, 0, 0);
            letterButtons[i].setText(String.valueOf(zxcvRowChars[(base2 + letterBase)
                    % zxcvRowChars.length]));
            letterButtons[i].setLayoutParams(keyParams);
            letterButtons[i].setOnTouchListener(this);
            letterButtons[i].setOnClickListener(this);
            letterButtons[i].setAllCaps(false);
            letterRow3.addView(letterButtons[i]);
        }
        ImageButton del = new ImageButton(context);
        del.setLayoutParams(letterRow3_EdgeKeyParams);
        del.setOnClickListener(new BackspaceListener(this));
        // Click deletes one character, and long press clears everything.
        del.setOnLongClickListener(new ClearLongClickListener(this));
        try {
            del.setImageBitmap(AssetBitmapLoader.loadAssetBitmap(context,
                    "sym_keyboard_delete_lxx_light.png"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        letterRow3.addView(del);
		/* 创建第三行键盘 */

        letterRow4 = new TableRow(context);
        letterRow4.setLayoutParams(rowParams);

        Button switchToNumbers = new Button(context);
        switchToNumbers.setTextSize(textSize);
        switchToNumbers.setPadding(0, 0, 0, 0);
        switchToNumbers.setText("123");
        switchToNumbers.setLayoutParams(letterRow3_EdgeKeyParams);
        switchToNumbers.setOnClickListener(new NumericSwitchListener(this));
        letterRow4.addView(switchToNumbers);

        Button comma = new Button(context);
        comma.setTextSize(textSize);
        comma.setPadding(0, 0, 0, 0);
        comma.setText(",");
        // Comma and dot go through the shared onClick, which inserts their label, and they get the
        // touch preview; the space key does neither.
        comma.setOnTouchListener(this);
        comma.setOnClickListener(this);
        comma.setLayoutParams(keyParams);
        letterRow4.addView(comma);

        Button space = new Button(context);
        space.setTextSize(textSize);
        space.setPadding(0, 0, 0, 0);
        space.setText("空格");
        space.setOnClickListener(new SpaceKeyListener(this));
        TableRow.LayoutParams spaceParams = new TableRow.LayoutParams();
        spaceParams.width = 0;
        spaceParams.height = keyHeight;
        // Row four weights are 1.5 + 1 + 4 + 1 + 2.5 = 10, the same total as the letter rows.
        spaceParams.weight = 4;
        space.setLayoutParams(spaceParams);
        letterRow4.addView(space);

        Button dot = new Button(context);
        dot.setTextSize(textSize);
        dot.setPadding(0, 0, 0, 0);
        dot.setText(".");
        dot.setOnTouchListener(this);
        dot.setOnClickListener(this);
        dot.setLayoutParams(keyParams);
        letterRow4.addView(dot);

        Button finish = new Button(context);
        finish.setTextSize(textSize);
        finish.setPadding(0, 0, 0, 0);
        finish.setText("完成");
        finish.setOnClickListener(new FinishClickListener(this));
        spaceParams = new TableRow.LayoutParams();
        spaceParams.width = 0;
        spaceParams.height = keyHeight;
        spaceParams.weight = (float) 2.5;
        finish.setLayoutParams(spaceParams);
        letterRow4.addView(finish);
		/* 创建第四行键盘 */

        popup = new PopupWindow(context);//初始化弹窗视图
        popupText = new TextView(context);
        popupText.setTextSize(textSize * 1.5f);
        popupText.setBackgroundColor(Color.WHITE);
        popupText.setPadding(0, 0, 0, 0);
        popupText.setGravity(android.view.Gravity.CENTER);
        popup.setContentView(popupText);
        // With no background drawable, only the white text view is visible in the popup.
        popup.setBackgroundDrawable(null);
        // Style 0 disables popup animation, so the preview jumps straight to each new key.
        popup.setAnimationStyle(0);
        popup.setTouchable(false);//不响应触摸事件
    }
	/* 1.2 显示字母键盘 */

    final void showLetterLayout() {
        // Rows must be detached before re-adding, because a view that already has a parent cannot
        // be added again; removeAllViews also drops whichever layout was showing.
        removeAllViews();
        addView(topRow);
        addView(letterRow1);
        addView(letterRow2);
        addView(letterRow3);
        addView(letterRow4);
    }
	/* 1.3 添加数字键盘 */

    @SuppressLint("ClickableViewAccessibility")
    private void buildNumericRows() {
        // Numeric layout: three rows of three digits with delete, * and # at the ends, then a row
        // with abc, the last digit, space and done.
        numericButtons = new Button[10];
        numericRows = new TableRow[4];
		/* 创建数字键盘容器 */

        int num10Base = (int) (10 * Math.random());
        // All ten digits share one random offset; with num10Base 4 the rows start 4 5 6, and the
        // bottom digit key shows (4 + 9) % 10 = 3.
        for (int i = 0; i < 3; i++) {
			/* 前三行：每行三个数字按钮及一个功能键 */

            numericRows[i] = new TableRow(context);
            numericRows[i].setLayoutParams(rowParams);
            for (int j = 0; j < 3; j++) {
                int num = i * 3 + j;
                numericButtons[num] = new Button(context);
                numericButtons[num].setLayoutParams(keyParams);
                numericButtons[num].setText(String
                        .valueOf((num + num10Base) % 10));
                numericButtons[num].setTextSize(textSize);
                numericButtons[num].setOnClickListener(this);
                numericRows[i].addView(numericButtons[num]);
            }
            // The fourth key differs per row: delete on row 0, * on row 1 and # on row 2.
            switch (i) {
                case 0:
                    ImageButton del = new ImageButton(context);
                    del.setLayoutParams(keyParams);
                    try {
                        del.setImageBitmap(AssetBitmapLoader.loadAssetBitmap(context,
                                "sym_keyboard_delete_lxx_light.png"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    del.setOnClickListener(new BackspaceListener(this));
                    del.setOnLongClickListener(new ClearLongClickListener(this));
                    numericRows[i].addView(del);
                    break;
                case 1:
                    Button star = new Button(context);
                    star.setLayoutParams(keyParams);
                    star.setText("*");
                    star.setTextSize(textSize);
                    // The * and # keys insert their label through the shared onClick, and the
                    // digit keys do the same.
                    star.setOnClickListener(this);
                    numericRows[i].addView(star);
                    break;
                case 2:
                    Button hash = new Button(context);
                    hash.setLayoutParams(keyParams);
                    hash.setText("#");
                    hash.setTextSize(textSize);
                    hash.setOnClickListener(this);
                    numericRows[i].addView(hash);
                    break;
                default:
                    break;
            }
        }
		/* 第四行  */

        numericRows[3] = new TableRow(context);
        numericRows[3].setLayoutParams(rowParams);
        Button switchLetter = new Button(context);
        switchLetter.setLayoutParams(keyParams);
        switchLetter.setText("abc");
        switchLetter.setOnClickListener(new AbcSwitchListener(this));
        numericRows[3].addView(switchLetter);
        numericButtons[9] = new Button(context);
        numericButtons[9].setLayoutParams(keyParams);
        numericButtons[9].setText(String.valueOf((num10Base + 9) % 10));
        numericButtons[9].setTextSize(textSize);
        numericButtons[9].setOnClickListener(this);
        numericRows[3].addView(numericButtons[9]);
        Button space = new Button(context);
        space.setLayoutParams(keyParams);
        space.setText("空格");
        space.setTextSize(textSize);
        space.setOnClickListener(new SpaceKeyListener(this));
        numericRows[3].addView(space);
        Button finish = new Button(context);
        finish.setText("完成");
        finish.setTextSize(textSize);
        finish.setLayoutParams(keyParams);
        finish.setOnClickListener(new FinishClickListener(this));
        numericRows[3].addView(finish);
    }

    /**
     * Digits-only layout with its own independent random offset: nine digits in three rows, then
     * delete, the tenth digit and done, with no space or layout-switch key.
     */
    private void buildDigitRows() {
        digitButtons = new Button[10];
        digitRows = new TableRow[4];
		/* 创建数字键盘容器 */

        int num10Base = (int) (10 * Math.random());
        for (int i = 0; i < 3; i++) {
			/* 前三行：每行三个数字按钮 */

            digitRows[i] = new TableRow(context);
            digitRows[i].setLayoutParams(rowParams);
            for (int j = 0; j < 3; j++) {
                int num = i * 3 + j;
                digitButtons[num] = new Button(context);
                digitButtons[num].setLayoutParams(keyParams);
                digitButtons[num].setText(String
                        .valueOf((num + num10Base) % 10));
                digitButtons[num].setTextSize(textSize);
                digitButtons[num].setOnClickListener(this);
                digitRows[i].addView(digitButtons[num]);
            }
        }

        /* 第四行  */
        digitRows[3] = new TableRow(context);
        digitRows[3].setLayoutParams(rowParams);
        ImageButton del = new ImageButton(context);
        del.setLayoutParams(keyParams);
        try {
            del.setImageBitmap(AssetBitmapLoader.loadAssetBitmap(context,
                    "sym_keyboard_delete_lxx_light.png"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        del.setOnClickListener(new BackspaceListener(this));
        del.setOnLongClickListener(new ClearLongClickListener(this));
        digitRows[3].addView(del);
        digitButtons[9] = new Button(context);
        digitButtons[9].setLayoutParams(keyParams);
        digitButtons[9].setText(String.valueOf((num10Base + 9) % 10));
        digitButtons[9].setTextSize(textSize);
        digitButtons[9].setOnClickListener(this);
        digitRows[3].addView(digitButtons[9]);
        Button finish = new Button(context);
        finish.setText("完成");
        finish.setTextSize(textSize);
        finish.setLayoutParams(keyParams);
        finish.setOnClickListener(new FinishClickListener(this));
        digitRows[3].addView(finish);
    }

	/* 1.5 单位转换 */

    public int dipToPx(float dip) {
        DisplayMetrics displayMetrics = context.getResources()
                .getDisplayMetrics();

        // Rounds to the nearest pixel; 50 dp at density 2.75 gives 137.5 + 0.5 = 138.
        return (int) (dip * displayMetrics.density + 0.5f);
    }

	/* 功能函数 */

	/* 显示键盘 */
    public void showKeyboard() {
        // useDigitLayout picks the digits-only rows; otherwise the letter layout is shown.
        if (useDigitLayout) {
            removeAllViews();
            addView(topRow);
            for (int i = 0; i < digitRows.length; i++)
                addView(digitRows[i]);
        } else {
            showLetterLayout();
        }
        // Asks the system input method to hide its soft keyboard for this window, so it does not
        // cover this keyboard.
        hideInput(getWindowToken());
        // The visible flag skips repeated setVisibility calls; hideKeyboard clears it.
        if (!visible) {
            setVisibility(View.VISIBLE);
            visible = true;
        }
    }
	/* F1.0 关闭系统键盘 */

    public boolean hideInput(IBinder token) {
        return hideInput(token, 0);
    }

    public boolean hideInput(IBinder token, int flags) {
        InputMethodManager imm = getInputMethodManager();
        // A missing input method manager yields false instead of an exception.
        return imm != null && imm.hideSoftInputFromWindow(token, flags);
    }
	/* F1.1 隐藏键盘 */

    public void hideKeyboard() {
        // GONE both hides the view and releases its layout space.
        if (visible) {
            setVisibility(View.GONE);
            visible = false;
        }
    }
	/* F1.2 获取appLoginId */

    public String getAppLoginId() {
        return appLoginId;
    }
	/* F1.3 获取标准化日期 */

    public String getCalDate() {
		return calDate;
	}
    public String getCardNo() {
        return cardNo;
    }

    public InputMethodManager getInputMethodManager() {
        // Looks the service up through the application context.
        return (InputMethodManager) context.getApplicationContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
    }
	/* 获取密码值 */

    public String getPassword() {
        // Kaihu mode sends the typed text itself; otherwise the typed text goes through native
        // getMd5 and is appended after cardNo. Both modes read the real text, not maskedText.
        if(kaihuMode){
            /* 开户模式 */
            return DRAVEVIKKeyBoard.EncPw(appLoginId,calDate,inputField.getText().toString());
        }
        /* 非开户模式 */
        return DRAVEVIKKeyBoard.EncPw(appLoginId,calDate,cardNo + getMd5(inputField.getText().toString()));
    }

    /* F*.* 点按处理事件 */
    @Override
    public void onClick(View v) {
        // Shared click handler for letters, comma, dot, digits, * and #: it inserts the button's
        // label, in its current case, at the cursor.
        int start = inputField.getSelectionStart();
        inputText.insert(start, ((Button) v).getText().toString());
        // The mask character is added only if the cursor moved forward, so a rejected insert
        // leaves the two texts aligned; for example, the cursor going from 2 to 3 adds one mask at
        // index 2.
        if (start < inputField.getSelectionStart())
            maskedText.insert(start, maskChar);
    }
	/* Fa.b 触摸处理事件 */

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // DOWN and MOVE show or move the preview; every other action posts message 0 to
        // dismissHandler with a 100 ms delay, which hides the popup.
        if (event.getAction() == MotionEvent.ACTION_DOWN
                || event.getAction() == MotionEvent.ACTION_MOVE) {
			/* 根据按钮尺寸更新窗口尺寸 */

            popupWidth = (int) (v.getWidth() * 1.5);
            popupHeight = (int) (v.getHeight() * 1.2);
			/* 根据按钮相对键盘的位置更新弹出窗口位置 */

            int popupKeyboardX = -(popupWidth - v.getWidth()) / 2;
            int popupKeyboardY = -(popupHeight + v.getHeight());
            // letterButtons[9] is the last key of the first row; its preview uses offset 0,
            // directly below the anchor.
            if (v == letterButtons[9]) {
                popupKeyboardY = 0;
            }
			/* 设置弹出窗口内容，并判断是否正在显示,true 则更新显示，否则显示窗口 */

            popupText.setText(((Button) v).getText());
            // While shown, the popup moves only when a different key is touched: the pending
            // dismiss is cancelled, and update with -1 sizes keeps its current size.
            if (popup.isShowing()) {
				/* 最后一次触摸与本次不相同，则移动窗口 */

                if (lastTouched != v) {
					/* 更新最后触摸,并移除隐藏处理中的所有消息 */

                    lastTouched = v;
                    dismissHandler.removeMessages(0);
					/* 移动弹出窗口 */

                    popup.update(v, popupKeyboardX, popupKeyboardY, -1, -1);
                }
            } else {
                // A fresh show sets the size first and cancels any pending dismiss before
                // displaying.
                lastTouched = v;
                popup.setWidth(popupWidth);
                popup.setHeight(popupHeight);
                dismissHandler.removeMessages(0);
				/* 显示 */

                popup.showAsDropDown(v, popupKeyboardX, popupKeyboardY);
            }
        } else {
			/* ACTION_CANCEL,ACTION_UP等隐藏气泡 */

            dismissHandler.sendEmptyMessageDelayed(0, 100);
        }
        // Returns false so the button still handles the touch and its click listener fires.
        return false;
    }
	/* F2.1 传入登录ID */

    public void setAppLoginId(String appLoginId) {
        // getPassword reads this value when the done key is pressed.
        this.appLoginId = appLoginId;
    }
    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }
	/* F2.2 设置完成监听事件 */

    public void setInputFinishListener(InputFinishListener inputListener) {
        // May be null; FinishClickListener checks for null before calling it.
        this.inputListener = inputListener;
    }
 
    /* F3.1 气泡消失Handler */
    private Handler dismissHandler = new PopupDismissHandler(this);

	/* 3.8 设置开户模式 */

    public void setKaihu(boolean isKaihuMode){
        // Chooses which branch getPassword takes.
        this.kaihuMode = isKaihuMode;
    }

}
