/*
 * Static helpers that build strings by concatenation or by appending to a StringBuilder, plus
 * small helpers for arithmetic, error reporting and reading a binder from a Parcel. No state is
 * shared: each method works only on its arguments. The methods that take a builder change the
 * caller's builder in place. The ones that return a String return the builder's whole content,
 * including any text it held before the call.
 */
package app.text;

import android.os.Parcel;
import android.os.RemoteException;

import androidx.recyclerview.widget.RecyclerView;

import app.viewer.support.ErrorReporter;

import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdsLog;
import com.google.android.gms.dynamic.IObjectWrapper;

import org.xmlpull.v1.XmlPullParser;

public class StringBuilders {
    /**
     * Shifts value so that origin maps to zero, scales it, then adds offset; for example value 5,
     * origin 2, scale 3 and offset 1 give (5 - 2) * 3 + 1 = 10.
     */
    public static float scaleOffset(float value, float origin, float scale, float offset) {
        return (value - origin) * scale + offset;
    }

    /**
     * A null argument is written as the text "null" rather than failing, as with any Java string
     * concatenation.
     */
    public static String concatStrings(String first, String second) {
        return first + second;
    }

    public static StringBuilder newBuilder(String firstArg) {
        return new StringBuilder().append(firstArg);
    }

    public static StringBuilder newBuilderFromTwo(String first, String second) {
        return new StringBuilder().append(first).append(second);
    }

    public static StringBuilder newBuilderWithIntAndText(String prefix, int currentPart, String separator) {
        return new StringBuilder().append(prefix).append(currentPart).append(separator);
    }

    public static String concatStringInt(String prefix, int duration) {
        return prefix + duration;
    }

    public static String concatThreeStrings(String prefix, String mode, String suffix) {
        return prefix + mode + suffix;
    }

    public static String concatWithObject(String prefix, Fragment fragment, String suffix) {
        return prefix + fragment + suffix;
    }

    /**
     * Logs the message with its cause, then returns a RemoteException rather than throwing it;
     * that exception carries neither the message nor the cause.
     */
    public static RemoteException logAndCreateRemoteException(String message, Throwable cause) {
        AdsLog.e(message, cause);
        return new RemoteException();
    }

    /**
     * Capacity only sizes the starting buffer, and the builder still grows past it; a negative
     * capacity throws NegativeArraySizeException.
     */
    public static StringBuilder newBuilderWithValues(int capacity, String text, int i, String separator, int tag) {
        return new StringBuilder(capacity).append(text).append(i).append(separator).append(tag);
    }

    /**
     * The reporter must be non-null; the exception is created here, so its stack trace points into
     * this method.
     */
    public static void reportException(String message, ErrorReporter reporter) {
        reporter.report(new Exception(message));
    }

    public static void appendLong(StringBuilder builder, String text, long value, String suffix) {
        builder.append(text);
        builder.append(value);
        builder.append(suffix);
    }

    /**
     * Returns everything in the builder, not only the two pieces appended here, and the builder
     * stays changed afterwards.
     */
    public static String appendTwo(StringBuilder builder, String first, String second) {
        builder.append(first);
        builder.append(second);
        return builder.toString();
    }

    public static String appendThree(StringBuilder builder, String text, String second, String third) {
        builder.append(text);
        builder.append(second);
        builder.append(third);
        return builder.toString();
    }

    public static String appendFour(StringBuilder builder, String text, String second, String third, String fourth) {
        builder.append(text);
        builder.append(second);
        builder.append(third);
        builder.append(fourth);
        return builder.toString();
    }

    public static void appendAll(StringBuilder builder, String first, String second, String third, String fourth) {
        builder.append(first);
        builder.append(second);
        builder.append(third);
        builder.append(fourth);
    }

    public static String appendPositionDescription(XmlPullParser parser, StringBuilder builder, String suffix) {
        builder.append(parser.getPositionDescription());
        builder.append(suffix);
        return builder.toString();
    }

    /**
     * Reads a strong binder and wraps it as an IObjectWrapper, then recycles the parcel, so the
     * caller must not use the parcel afterwards.
     */
    public static IObjectWrapper readInterface(Parcel parcel) {
        IObjectWrapper result = IObjectWrapper.Stub.asInterface(parcel.readStrongBinder());
        parcel.recycle();
        return result;
    }

    public static String formatIntText(int capacity, String str_argument, int integer_argument) {
        return new StringBuilder(capacity).append(str_argument).append(integer_argument).toString();
    }

    public static String formatIntTextInt(int capacity, String str_argument1, int integer_argument2, String str_argument3, int integer_argument4) {
        return new StringBuilder(capacity).append(str_argument1).append(integer_argument2).append(str_argument3).append(integer_argument4).toString();
    }

    public static String formatIntLongText(int capacity, String str_argument, long long_argument1, String str_argument2) {
        return new StringBuilder(capacity).append(str_argument).append(long_argument1).append(str_argument2).toString();
    }

    /**
     * A null adapter, layout manager or context is written as "null", and the view itself is
     * written through its toString.
     */
    public static String appendViewText(RecyclerView view, StringBuilder builder) {
        builder.append(' ').append(view).append(", adapter:").append(view.getAdapter()).append(", layout:").append(view.getLayoutManager()).append(", context:").append(view.getContext());
        return builder.toString();
    }

    /**
     * The sum wraps on overflow: Integer.MAX_VALUE, 1, 0 and 0 give Integer.MIN_VALUE.
     */
    public static int sumInts(int first, int second, int third, int fourth) {
        return first + second + third + fourth;
    }
}
