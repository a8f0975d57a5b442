/*
 * Tests the app's formatting text fields and money views under Robolectric. It types characters
 * one at a time and reads back the text, the cursor position and whether a right-hand compound
 * drawable is present. Fields share one LinearLayout in the activity, so focus can move between
 * them. tapIcon() sends a touch near the right edge, and shown() applies the field's
 * transformation method to see masked text. Values passed to the fields' listeners are collected
 * in heard.
 */
package com.vallalor.common.widget.text;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.*;

import com.vallalor.common.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class TextWidgetsTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final LinearLayout form = new LinearLayout(activity);
    private final List<String> heard = new ArrayList<>();

    /** Text, cursor and whether the clear icon shows, once the field is on screen and the keys are typed one by one. */
    private String type(EditText field, String keys) {
        // Attaches and lays out the field only once. This gives it a width for tapIcon() and lets
        // it take focus.
        if (field.getParent() == null) {
            form.addView(field);
            activity.setContentView(form);
            shadowOf(Looper.getMainLooper()).idle();
        }
        for (char key : keys.toCharArray()) {
            // Appending one character at a time makes the field reformat after every key, as when
            // typing.
            field.getText().append(key);
        }
        // Index 2 of the compound drawables is the right-hand one. The result reads, e.g., "138
        // 0013 8000 13 icon".
        return field.getText() + " " + field.getSelectionEnd() + (field.getCompoundDrawables()[2] != null ? " icon" : "");
    }

    private static void tapIcon(EditText field) {
        // x lies 2 px inside the right padding, which is where the right-hand drawable is drawn.
        // The down and event times are both 0 and the meta state is 0.
        field.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, field.getWidth() - field.getPaddingRight() - 2, 5, 0));
    }

    /** The text as the field shows it, and the cursor. */
    private static String shown(EditText field) {
        return field.getTransformationMethod().getTransformation(field.getText(), field) + " " + field.getSelectionEnd();
    }

    @Test
    public void aMobileNumberIsGroupedAndItsClearIconShowsWhileFocusedAndClears() {
        MobileEditText mobile = new MobileEditText(activity);
        EditText other = new EditText(activity);
        type(other, "");
        mobile.setMobileNoListener(heard::add);
        // Empty and not yet focused: empty text, cursor 0, no icon.
        assertEquals(" 0", type(mobile, ""));
        mobile.requestFocus();
        type(mobile, "3800138000");
        // Inserting at the front gives 11 digits, which are grouped 3-4-4 with two spaces into 13
        // characters. The expected cursor is 13, the end.
        mobile.getText().insert(0, "1");
        assertEquals("138 0013 8000 13 icon", type(mobile, ""));
        // The listener receives the digits without the grouping spaces.
        assertEquals("13800138000", heard.get(heard.size() - 1));
        other.requestFocus();
        // The text stays, but the icon goes when the field loses focus.
        assertEquals("138 0013 8000 13", type(mobile, ""));
        mobile.requestFocus();
        tapIcon(mobile);
        assertEquals(" 0", type(mobile, ""));
    }

    @Test
    public void idCardAndSpaceFieldsGroupByTheirOwnRules() {
        IDCardEditText idCard = new IDCardEditText(activity);
        idCard.setIDCardNoListener(heard::add);
        // 18 characters are grouped 6-8-4, so two spaces make 20 characters, with the cursor at
        // the end.
        assertEquals("110101 19900307 001X 20", type(idCard, "11010119900307001X"));
        // With separator "-" after 4 and after 8 digits, "123456789" becomes "1234-5678-9" (11
        // characters).
        SpaceEditText card = new SpaceEditText(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.spaceChar, "-").addAttribute(R.attr.spaceIndex, "4,8").build());
        card.setAfterTextChangedListener(heard::add);
        assertEquals("1234-5678-9 11", type(card, "123456789"));
        assertTrue(heard.containsAll(Arrays.asList("11010119900307001X", "123456789")));
        // Without spaceIndex, no separator is inserted.
        SpaceEditText noIndexes = new SpaceEditText(activity, Robolectric.buildAttributeSet().addAttribute(R.attr.spaceChar, "-").build());
        assertEquals("123456789 9", type(noIndexes, "123456789"));
    }

    @Test
    public void aPasswordStartsMaskedAndTheEyeShowsItWithTheCursorAtTheEnd() {
        PasswordEditText password = new PasswordEditText(activity);
        assertEquals("secret 6 icon", type(password, "secret"));
        // Only five bullets are checked, because Android's password transformation can briefly
        // show the last typed character.
        assertTrue(shown(password).startsWith("\u2022\u2022\u2022\u2022\u2022"));
        // The cursor is moved to 0 so the test can see the eye tap put it back at the end (6).
        password.setSelection(0);
        tapIcon(password);
        assertEquals("secret 6", shown(password));
        tapIcon(password);
        // Masked again after the second tap, now with all six bullets because nothing has just
        // been typed.
        assertEquals("\u2022\u2022\u2022\u2022\u2022\u2022 6", shown(password));
    }

    @Test
    public void amountsAreGroupedAndCountUpToTheAmount() {
        MoneyEditText money = new MoneyEditText(activity);
        money.setText("1234567.891");
        money.startAnimation();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        // After 20 ms, the count-up shows a grouped value partway to the amount.
        assertEquals("58,788", money.getText().toString());
        MoneyTextView shown = new MoneyTextView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.mtvPreamble, "¥").addAttribute(R.attr.mtvLater, "元").build());
        shown.setText("100");
        shown.setText("1234.5");
        shown.animateFromPrevious();
        // animateFromPrevious starts from the previous text, 100, shown with the preamble, the
        // suffix and two decimals.
        assertEquals("¥100.00元", shown.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After a second both views reach their amounts; 1234567.891 is shown with two decimals as
        // 1,234,567.89.
        assertEquals("1,234,567.89 ¥1,234.50元", money.getText() + " " + shown.getText());
    }
}
