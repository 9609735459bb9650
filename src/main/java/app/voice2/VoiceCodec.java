/*
 * Holds one untyped payload whose type is set by the constructor mode: a Stack for mode 1, four
 * c_2 stages for mode 2, a com.qq.wx.voice.vad.a_2 for mode 3, and null otherwise. Each method
 * casts payload to the type it needs, so encode works only on a mode-2 instance and processVad
 * only on a mode-3 instance. getInstance keeps one shared mode-0 instance.
 */
package app.voice2;

import android.content.Context;

import com.baidu.b.a.a_2;
import com.baidu.b.a.c_2;
import com.baidu.b.a.d_2;
import com.baidu.b.a.e;
import com.ta.utdid2.device.UTDevice;

import util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Stack;

public final class VoiceCodec {
    public Object payload;

    public static VoiceCodec instance;

    public final String fetchDeviceId() {
        try {
            // No constructor mode stores a Context, so payload must be assigned a Context through
            // the public field first.
            return UTDevice.getUtdid((Context)payload);
        } catch (Throwable t) {
            Utils.logThrowable(t);
            // Any failure, including a failed cast of payload, yields this fixed string instead of
            // an id.
            return "getUtdidEx";
        }
    }

    // Runs every configured stage over the padded input and returns the first 5 bytes of the 40-bit state.
    public final byte[] encode(byte[] original) {
        a_2 bitSet = new a_2(40);
        bitSet.a(0, 40, true);
        // Reserves one 5-byte slot per stage plus one more after the input; with four stages and a
        // 10-byte input, length = 10 + 5 * 5 = 35.
        int length = ((original.length + ((5 * (((c_2[]) this.payload).length + 1)) + 0)));
        if (original.length == 0) {
            throw new IllegalArgumentException("original array should not be null or empty");
        } else if (length < 0) {
            throw new IllegalArgumentException("length should be more than zero!");
        } else {
            // The copy is zero-padded past the input, so every slot starts as zeros.
            byte[] payloadArray = Arrays.copyOf(original, length);
            Utils.writeBytes(original.length, payloadArray, bitSet.a());
            int index = 0;
            while (index < ((c_2[]) this.payload).length) {
                c_2 e = ((c_2[]) this.payload)[index];
                // index is incremented before use, so stage k (counting from 1) receives
                // original.length + 5k; for a 10-byte input the first stage gets 15.
                index++;
                a_2 byteBuf = e.a(payloadArray, (original.length + (index * 5)));
                int i = e.b;
                int a = e.a;
                int i2 = e.c;
                // The stage's b and a give a start and a width: the range [b, b + a) is taken from
                // the state, and later exactly a bits are written back at b.
                a_2 bitBuffer = bitSet.c(i, i + a);
                // Stage field c picks the operation; any value other than 0, 2 or 3 takes the same
                // branch as 1.
                switch (i2) {
                    case 0:
                        bitBuffer.a(byteBuf);
                        break;
                    case 1:
                    default:
                        bitBuffer.c(byteBuf);
                        break;
                    case 2:
                        bitBuffer.d(byteBuf);
                        break;
                    case 3:
                        bitBuffer.b(byteBuf);
                        break;
                }
                int i3 = 0;
                while (i3 < a) {
                    bitSet.a(i + i3, bitBuffer.c(i3));
                    i3++;
                }
                // Puts the state after this stage at offset original.length + 5k, so the next
                // stage's call covers it.
                Utils.writeBytes(original.length + (index * 5), payloadArray, bitSet.a());
            }

            return Arrays.copyOf(bitSet.a(), 5);
        }
    }

    public final byte[] processVad(byte[] bytes) {
        ((com.qq.wx.voice.vad.a_2) payload).b();
        byte[] result = null;
        try {
            int totalLength = bytes.length;
            // Empty input skips processing and returns null.
            if (totalLength > 0) {
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                int BUF_SIZE = 1024;
                int offset = 0;
                while (offset < totalLength) {
                    // A 2500-byte input is passed as chunks of 1024, 1024 and 452 bytes at offsets
                    // 0, 1024 and 2048.
                    int chunkSize = Math.min(BUF_SIZE, totalLength - offset);
                    byte[] processed = ((com.qq.wx.voice.vad.a_2) payload).a(offset, bytes, chunkSize);
                    if (processed != null) {
                        try {
                            byteArrayOutputStream.write(processed);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    offset += BUF_SIZE;
                }
                try {
                    byteArrayOutputStream.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                result = byteArrayOutputStream.toByteArray();
            }
        } catch (com.qq.wx.voice.vad.b_2 e) {
            e.printStackTrace();
        }
        ((com.qq.wx.voice.vad.a_2) payload).c();

        return result;
    }

    /**
     * Replaces whatever the constructor stored, so later casts in encode or processVad fail.
     */
    public final void setPayload(String payload) {
        this.payload = payload;
    }

    /**
     * Mode 0 and unlisted modes leave payload null, the same as mode 4.
     */
    public VoiceCodec(int mode) {
        switch (mode) {
            case 1:
                payload = new Stack<>();
                break;
            case 2:
                // encode applies these stages in this order.
                payload = new c_2[]{
                        new d_2(8, 0),
                        new e(0),
                        new e(1),
                        new d_2(7, 1)
                };
                break;
            case 4:
                payload = null;
                break;
            case 3:
                payload = new com.qq.wx.voice.vad.a_2();
                break;
            default:
                break;
        }
    }

    public static VoiceCodec getInstance() {
        if (instance == null) {
            instance = new VoiceCodec(0);
        }
        return instance;
    }
}
