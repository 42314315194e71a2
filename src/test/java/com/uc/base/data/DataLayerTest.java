/*
 * Exercises the data layer: a Message subclass whose Struct schema drives protobuf-style encoding,
 * DataService keeping beans as encrypted files under the app's data directory,
 * DefaultPushMsgModel's capped per-package message list, and the M8 small-file encoder paired with
 * the app's QuakeM8EncryptHandler. Sample declares its schema in createStruct, fills the Struct
 * from its fields in serializeTo and reads them back in parseFrom, and the test reaches these
 * through toByteArray and parseFrom(byte[]). The app is MainProcessApp, so each test runs with the
 * other processes' services bound.
 */
package com.uc.base.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.FendeVo.intl.MainProcessApp;
import com.FendeVo.intl.base.data.adapter.QuakeM8EncryptHandler;
import com.uc.base.data.core.ByteString;
import com.uc.base.data.core.DataEntry;
import com.uc.base.data.core.Field;
import com.uc.base.data.core.Quake;
import com.uc.base.data.core.Struct;
import com.uc.base.data.core.encrypt.QuakeEncryptDef;
import com.uc.base.data.core.encrypt.QuakeEncryptionData;
import com.uc.base.data.core.protobuf.Message;
import com.uc.base.data.service.DataService;
import com.uc.base.push.business.core.impl.DefaultPushMsgModel;
import com.uc.base.push.business.utils.bean.StringBean;
import com.uc.base.push.business.utils.bean.StringListBean;
import com.uc.base.util.endecode.M8EncryptionHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Beans in protobuf wire format, kept encrypted in files through the app's adapter.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainProcessApp.class)
public class DataLayerTest {

    /** A bean with a field of each kind the builder writes. */
    static class Sample extends Message {
        /**
         * The fields follow schema ids 1 to 8 in order; nested holds only the name inside struct
         * 9, and tags and children collect the repeated entries of ids 10 and 11.
         */
        int number;
        int signed;
        long big;
        boolean flag;
        String text;
        byte[] bytes;
        double ratio;
        int fixed;
        String nested;
        /**
         * The lists start empty so parseFrom can append to them and serializeTo writes no entries
         * when nothing was added.
         */
        List<String> tags = new ArrayList<>();
        List<String> children = new ArrayList<>();

        @Override
        protected Struct createStruct() {
            // Each Field pairs an id with a name, a label and a wire type; parseFrom and
            // serializeTo look fields up by these ids, so an id changed here must change in both.
            Struct struct = new Struct();
            struct.addField(new Field(1, "number", Field.OPTIONAL, Field.INT32));
            struct.addField(new Field(2, "signed", Field.OPTIONAL, Field.SINT32));
            struct.addField(new Field(3, "big", Field.OPTIONAL, Field.INT64));
            struct.addField(new Field(4, "flag", Field.OPTIONAL, Field.BOOL));
            struct.addField(new Field(5, "text", Field.OPTIONAL, Field.STRING));
            struct.addField(new Field(6, "bytes", Field.OPTIONAL, Field.BYTES));
            struct.addField(new Field(7, "ratio", Field.OPTIONAL, Field.DOUBLE));
            struct.addField(new Field(8, "fixed", Field.OPTIONAL, Field.FIXED32));
            // A Struct added as a field is a nested message, and its own field ids start again at
            // 1.
            Struct nested = new Struct(9, "nested", Field.OPTIONAL);
            nested.addField(new Field(1, "name", Field.OPTIONAL, Field.STRING));
            struct.addField(nested);
            // A repeated Struct is given its element definition: for id 10 a plain string field,
            // for id 11 a message with a name; newElement in serializeTo makes entries of that
            // kind.
            struct.addField(new Struct(10, "tags", Field.REPEATED, new Field(10, "tag", Field.OPTIONAL, Field.STRING)));
            Struct child = new Struct(11, "child", Field.OPTIONAL);
            child.addField(new Field(1, "name", Field.OPTIONAL, Field.STRING));
            struct.addField(new Struct(11, "children", Field.REPEATED, child));
            return struct;
        }

        @Override
        protected boolean parseFrom(Struct struct) {
            number = struct.getFieldById(1).toInt();
            signed = struct.getFieldById(2).toInt();
            big = struct.getFieldById(3).toLong();
            flag = struct.getFieldById(4).toBoolean();
            // String fields are written as ByteString but come back from getBeanValue as values
            // cast to String.
            text = (String) struct.getFieldById(5).getBeanValue();
            bytes = struct.getFieldById(6).toBytes();
            ratio = struct.getFieldById(7).toDouble();
            fixed = struct.getFieldById(8).toInt();
            // The cast to Struct holds only while id 9 stays a Struct in createStruct.
            nested = (String) ((Struct) struct.getFieldById(9)).getFieldById(1).getBeanValue();
            Struct list = (Struct) struct.getFieldById(10);
            // size and get walk the repeated entries in stored order, which is what lets the round
            // trip below compare a then b as a list.
            for (int i = 0; i < list.size(); i++) {
                tags.add((String) list.get(i).getBeanValue());
            }
            list = (Struct) struct.getFieldById(11);
            for (int i = 0; i < list.size(); i++) {
                children.add((String) ((Struct) list.get(i)).getFieldById(1).getBeanValue());
            }
            return true;
        }

        @Override
        protected boolean serializeTo(Struct struct) {
            struct.getFieldById(1).setValue(number);
            struct.getFieldById(2).setValue(signed);
            struct.getFieldById(3).setValue(big);
            struct.getFieldById(4).setValue(flag);
            // Text goes in as UTF-8 bytes, which is how the non-ASCII text in the test comes back
            // unchanged.
            struct.getFieldById(5).setValue(ByteString.copyFromUtf8(text));
            struct.getFieldById(6).setValue(ByteString.copyFrom(bytes));
            struct.getFieldById(7).setValue(ratio);
            struct.getFieldById(8).setValue(fixed);
            ((Struct) struct.getFieldById(9)).getFieldById(1).setValue(ByteString.copyFromUtf8(nested));
            Struct list = (Struct) struct.getFieldById(10);
            for (String tag : tags) {
                // Each tag gets a fresh element from the list's definition, is given its value,
                // and joins the list only through addField.
                Field element = list.newElement();
                element.setValue(ByteString.copyFromUtf8(tag));
                list.addField(element);
            }
            list = (Struct) struct.getFieldById(11);
            for (String name : children) {
                Struct element = (Struct) list.newElement();
                element.getFieldById(1).setValue(ByteString.copyFromUtf8(name));
                list.addField(element);
            }
            return true;
        }

        @Override
        protected Quake createQuake(int id) {
            return null;
        }
    }

    @Test
    public void beanRoundTripsThroughProtobufWireFormat() {
        Sample sample = new Sample();
        // The values cover a number above 127, a negative SINT32, a value past 32 bits, non-ASCII
        // text, bytes including 0 and -1, and a negative FIXED32.
        sample.number = 150;
        sample.signed = -3;
        sample.big = 1L << 40;
        sample.flag = true;
        sample.text = "bücher";
        sample.bytes = new byte[]{0, -1, 7};
        sample.ratio = 2.5;
        sample.fixed = -2;
        sample.nested = "in";
        sample.tags.addAll(Arrays.asList("a", "b"));
        sample.children.addAll(Arrays.asList("x", "y"));

        byte[] bytes = sample.toByteArray();
        // Only the first five bytes are pinned against the wire format; every other field is
        // checked by parsing the bytes back.
        assertArrayEquals(new byte[]{0x08, (byte) 0x96, 0x01, 0x10, 0x05}, Arrays.copyOf(bytes, 5));

        Sample back = new Sample();
        // A fresh Sample is filled from the bytes alone, so each assertion below shows one field
        // surviving the round trip.
        assertTrue(back.parseFrom(bytes));
        assertEquals(150, back.number);
        assertEquals(-3, back.signed);
        assertEquals(1L << 40, back.big);
        assertTrue(back.flag);
        assertEquals("bücher", back.text);
        assertArrayEquals(new byte[]{0, -1, 7}, back.bytes);
        // A delta of 0 asks for the exact double, and 2.5 is exact in binary.
        assertEquals(2.5, back.ratio, 0);
        assertEquals(-2, back.fixed);
        assertEquals("in", back.nested);
        assertEquals(Arrays.asList("a", "b"), back.tags);
        assertEquals(Arrays.asList("x", "y"), back.children);

        // an unknown id is skipped; bytes that are not a message are refused
        assertTrue(new Sample().parseFrom(new byte[]{(byte) 0xA0, 0x06, 0x01, 0x08, 0x01}));
        assertFalse(new Sample().parseFrom(new byte[]{0x2a, 0x09, 0x41}));
        assertFalse(new Sample().parseFrom(new byte[]{0x08}));
        assertFalse(new Sample().parseFrom("not a message".getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * Builds a StringListBean holding one StringBean per value, in argument order.
     */
    private static StringListBean list(String... values) {
        StringListBean bean = new StringListBean();
        for (String value : values) {
            StringBean string = new StringBean();
            string.setString(value);
            bean.getStrings().add(string);
        }
        return bean;
    }

    @Test
    public void entryIsKeptEncryptedAndReadBack() throws Exception {
        // The category and key of save become the directory and file name below quake in the data
        // directory, as the path checked next shows.
        DataService service = DataService.openDataService();
        assertTrue(service.save("pushtraffic", "com.example", list("one", "two")));

        File file = new File(RuntimeEnvironment.getApplication().getApplicationInfo().dataDir, "quake/pushtraffic/com.example");
        byte[] raw = Files.readAllBytes(file.toPath());
        // The stored file begins with a fixed eight-byte header, so what is on disk is not the
        // bare bean bytes.
        assertArrayEquals(new byte[]{'u', 'c', 'm', 'd', 1, 0, 1, 3}, Arrays.copyOf(raw, 8));

        // load hands back a DataEntry that the bean parses itself; reading index 1 confirms the
        // list order survived storage.
        DataEntry entry = service.load("pushtraffic", "com.example");
        StringListBean back = new StringListBean();
        assertTrue(back.parseFrom(entry));
        assertEquals("two", back.getStrings().get(1).getString());

        service.delete("pushtraffic", "com.example");
        // After delete, load returns null rather than an empty entry.
        assertNull(service.load("pushtraffic", "com.example"));

        // a damaged file loads as nothing
        service.save("pushtraffic", "com.example", list("one"));
        raw = Files.readAllBytes(file.toPath());
        // XOR with 0x55 changes only the last byte, after the header, and load then gives null
        // instead of throwing.
        raw[raw.length - 1] ^= 0x55;
        Files.write(file.toPath(), raw);
        assertNull(service.load("pushtraffic", "com.example"));
        // A file holding plain text and no header is read as null as well.
        Files.write(file.toPath(), "plain".getBytes(StandardCharsets.UTF_8));
        assertNull(service.load("pushtraffic", "com.example"));

        // the header tells each encryption type it was written with
        for (byte type : new byte[]{QuakeEncryptDef.TYPE_RSA, QuakeEncryptDef.TYPE_AES128, QuakeEncryptDef.TYPE_AES256}) {
            // One zero byte is wrapped with each type, and the returned header, extended by one
            // zero byte, must still name that type when parsed.
            byte[] head = QuakeEncryptionData.wrapperData(new byte[1], (byte) 1, type, QuakeEncryptDef.KEY_TYPE_DEFAULT)
                    .getHeadData();
            assertEquals(type, QuakeEncryptionData.parseEncryptType(Arrays.copyOf(head, head.length + 1)));
        }
    }

    @Test
    public void pendingMessageStoreKeepsTheNewestInOrder() {
        // Each add takes a package, a message id and a cap of 2, so after three adds m1 has been
        // dropped and the list reads m2 then m3 in arrival order.
        DefaultPushMsgModel model = new DefaultPushMsgModel();
        model.addPushMsg("com.example", "m1", 2);
        model.addPushMsg("com.example", "m2", 2);
        model.addPushMsg("com.example", "m3", 2);
        assertEquals(Arrays.asList("m2", "m3"), model.loadMsgList("com.example"));

        // the app started again reads the same
        assertEquals(Arrays.asList("m2", "m3"), new DefaultPushMsgModel().loadMsgList("com.example"));
        // After clearPushMsg even a newly made model finds the package's list empty.
        model.clearPushMsg("com.example");
        assertTrue(new DefaultPushMsgModel().loadMsgList("com.example").isEmpty());

        // a package with nothing kept reads and keeps only its own messages
        model.addPushMsg("com.example", "m4", 2);
        assertEquals(Arrays.asList("m4"), model.loadMsgList("com.example"));
        // Another package starts empty and does not see the messages kept for com.example.
        assertTrue(model.loadMsgList("com.other").isEmpty());
        model.loadMsgList("com.example");
        model.addPushMsg("com.other", "o1", 2);
        // A newly made model reads only o1 for com.other, so the add for that package was kept
        // apart from com.example's list.
        assertEquals(Arrays.asList("o1"), new DefaultPushMsgModel().loadMsgList("com.other"));
    }

    @Test
    public void smallFilesRoundTripThroughM8WithAndWithoutGzip() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        File src = new File(dir, "plain.txt");
        byte[] content = "a small file, a small file, a small file".getBytes(StandardCharsets.UTF_8);
        Files.write(src.toPath(), content);
        QuakeM8EncryptHandler handler = new QuakeM8EncryptHandler();
        // Each mode encodes with the static M8EncryptionHandler and decodes with the app's handler
        // using the same flag; the decoded bytes must equal the source.
        for (boolean zip : new boolean[]{false, true}) {
            // The names carry the flag, giving encodedfalse and encodedtrue; the in-place check
            // below reuses encodedfalse.
            File encoded = new File(dir, "encoded" + zip);
            File decoded = new File(dir, "decoded" + zip);
            assertTrue(M8EncryptionHandler.m8EncodeSmallFile(src.getPath(), encoded.getPath(), zip));
            assertTrue(handler.m8DecodeSmallFile(encoded.getPath(), decoded.getPath(), zip));
            assertArrayEquals(content, Files.readAllBytes(decoded.toPath()));
        }

        // decoding in place with unzip, where the content is not gzip, keeps the file
        File encoded = new File(dir, "encodedfalse");
        byte[] before = Files.readAllBytes(encoded.toPath());
        assertFalse(handler.m8DecodeSmallFile(encoded.getPath(), encoded.getPath(), true));
        assertArrayEquals(before, Files.readAllBytes(encoded.toPath()));

        File large = new File(dir, "large.bin");
        try (RandomAccessFile file = new RandomAccessFile(large, "rw")) {
            // setLength sizes the file to one byte over MAX_FILE_SIZE without writing content, and
            // both encode and decode refuse it.
            file.setLength(M8EncryptionHandler.MAX_FILE_SIZE + 1);
        }
        assertFalse(M8EncryptionHandler.m8EncodeSmallFile(large.getPath(), new File(dir, "out").getPath(), false));
        assertFalse(handler.m8DecodeSmallFile(large.getPath(), new File(dir, "out2").getPath(), false));
    }
}
