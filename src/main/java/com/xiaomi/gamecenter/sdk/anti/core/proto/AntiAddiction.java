/*
 * Defines two Protocol Buffers messages, the request TimeReportReq and the response TimeReportRsp,
 * each an immutable class with a mutable Builder and an OrBuilder read interface that both
 * implement. Callers fill a Builder, call build() to check required fields and freeze a message,
 * and serialize it with writeTo, which first sizes it through getSerializedSize. Incoming bytes go
 * through the static parseFrom methods into PARSER, which reads one tag at a time. In each message
 * and Builder a private bitField0_ int records which fields were set, and the has-methods,
 * writeTo, size computation and merging all consult it. The outer static initializer builds the
 * descriptors and accessor tables that the reflective methods return.
 */
package com.xiaomi.gamecenter.sdk.anti.core.proto;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors.Descriptor;
import com.google.protobuf.Descriptors.FileDescriptor;
import com.google.protobuf.Descriptors.FileDescriptor.InternalDescriptorAssigner;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.GeneratedMessage.FieldAccessorTable;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.Parser;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectStreamException;

/**
 * Holder for the two message types and their shared descriptor state; it has no instance state of
 * its own, and every member a caller uses is static or nested.
 */
@SuppressWarnings({"all"})
public final class AntiAddiction {
  // The private constructor keeps the holder from being instantiated, so the class is reached only
  // through its static members and nested types.
  private AntiAddiction() {}
  // The body is empty, so passing any registry here leaves it unchanged; parsing these messages
  // never depends on extensions registered through this method.
  public static void registerAllExtensions(
      ExtensionRegistry registry) {
  }
  // Read-only view shared by TimeReportReq and its Builder, so code that only inspects values can
  // accept either. Each has-method reports whether the field was set, and the matching getter
  // returns the stored value or the default when unset. Every string field also has a Bytes getter
  // that returns the UTF-8 form.
  public interface TimeReportReqOrBuilder extends MessageOrBuilder {
    boolean hasServerTimeStamp();
    long getServerTimeStamp();

    boolean hasDeltaTime();
    long getDeltaTime();

    boolean hasPackageName();
    String getPackageName();
    ByteString getPackageNameBytes();

    boolean hasFuid();
    long getFuid();

    boolean hasOpenSession();
    String getOpenSession();
    ByteString getOpenSessionBytes();

    boolean hasOpenId();
    String getOpenId();
    ByteString getOpenIdBytes();

    boolean hasImei();
    String getImei();
    ByteString getImeiBytes();

    boolean hasImsi();
    String getImsi();
    ByteString getImsiBytes();

    boolean hasOaid();
    String getOaid();
    ByteString getOaidBytes();

    boolean hasDeviceNo();
    String getDeviceNo();
    ByteString getDeviceNoBytes();

    boolean hasUa();
    String getUa();
    ByteString getUaBytes();

    boolean hasDevAppId();
    String getDevAppId();
    ByteString getDevAppIdBytes();

    boolean hasChannel();
    String getChannel();
    ByteString getChannelBytes();

    boolean hasSdkVersion();
    String getSdkVersion();
    ByteString getSdkVersionBytes();

    boolean hasIsSingleSdk();
    boolean getIsSingleSdk();

    boolean hasVisitor();
    int getVisitor();

    boolean hasIsForceRealName();
    boolean getIsForceRealName();

    boolean hasClientTimeStamp();
    long getClientTimeStamp();
  }
  // Immutable request message with eighteen fields, of which serverTimeStamp, deltaTime and
  // packageName are required. Instances come from the Builder, from PARSER, or from the shared
  // default instance; fields are never changed after construction except for the internal
  // String/ByteString caching done by the string getters.
  public static final class TimeReportReq extends
      GeneratedMessage implements TimeReportReqOrBuilder {
    /**
     * Used by Builder.buildPartial, which copies each field and the presence bits into the new
     * object right after this constructor returns. Unknown fields collected by the builder are
     * carried over so they survive a round trip.
     */
    private TimeReportReq(GeneratedMessage.Builder<?> builder) {
      super(builder);
      this.unknownFields = builder.getUnknownFields();
    }
    /**
     * Only the static default instance is made through this constructor; the flag is ignored and
     * the fields are set afterwards by initFields in the static block, with no unknown fields.
     */
    private TimeReportReq(boolean noInit) { this.unknownFields = UnknownFieldSet.getDefaultInstance(); }
    
    /**
     * Shared message with every field at its default and no presence bits, so each has-method on
     * it returns false. Builder.mergeFrom compares against it by identity to skip merging an empty
     * message.
     */
    private static final TimeReportReq defaultInstance;
    public static TimeReportReq getDefaultInstance() {
      return defaultInstance;
    }
    
    public TimeReportReq getDefaultInstanceForType() {
      return defaultInstance;
    }
    
    /**
     * Holds every field whose tag is not one of the eighteen known ones, so re-serializing a
     * parsed message writes those bytes back instead of dropping them.
     */
    private final UnknownFieldSet unknownFields;
    @Override
    public final UnknownFieldSet
        getUnknownFields() {
      return this.unknownFields;
    }
    /**
     * Reads the message from a stream until end of input or an end-group tag. Required fields are
     * not checked here, so a message missing them can still be returned; the check is left to the
     * caller of PARSER.
     */
    private TimeReportReq(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      // Runs before any field is read so absent string fields hold "" rather than null, which the
      // getters and writeTo depend on.
      initFields();
      int mutable_bitField0_ = 0;
      UnknownFieldSet.Builder unknownFields =
          UnknownFieldSet.newBuilder();
      try {
        boolean done = false;
        while (!done) {
          // readTag returns 0 once the input is exhausted, which the first case turns into the end
          // of the loop.
          int tag = input.readTag();
          // Each tag packs the field number and wire type as number << 3 | type. For example, 8 is
          // field 1 as a varint (1 << 3 | 0) and 26 is field 3 as length-delimited bytes (3 << 3 |
          // 2). A known field number arriving with an unexpected wire type produces a different
          // tag and falls into default. The position of default in the switch does not affect
          // matching.
          switch (tag) {
            case 0:
              done = true;
              break;
            default: {
              // Stores the unrecognized field in the unknown-field builder; a false return means
              // an end-group tag was met, which also ends this message.
              if (!parseUnknownField(input, unknownFields,
                                     extensionRegistry, tag)) {
                done = true;
              }
              break;
            }
            // A repeated occurrence of the same field simply overwrites the earlier value, so the
            // last one on the wire wins. A uint64 above Long.MAX_VALUE arrives here as a negative
            // long, since Java has no unsigned 64-bit type.
            case 8: {
              bitField0_ |= 0x00000001;
              serverTimeStamp_ = input.readUInt64();
              break;
            }
            case 16: {
              bitField0_ |= 0x00000002;
              deltaTime_ = input.readUInt64();
              break;
            }
            // The bytes are kept undecoded; UTF-8 decoding waits until getPackageName is called,
            // so malformed text does not make parsing fail.
            case 26: {
              ByteString bs = input.readBytes();
              bitField0_ |= 0x00000004;
              packageName_ = bs;
              break;
            }
            case 32: {
              bitField0_ |= 0x00000008;
              fuid_ = input.readUInt64();
              break;
            }
            // Tag 42 is field 5, openSession, as length-delimited bytes (5 << 3 | 2); its presence
            // bit is 0x10.
            case 42: {
              ByteString bs = input.readBytes();
              bitField0_ |= 0x00000010;
              openSession_ = bs;
              break;
            }
            case 50: {
              ByteString bs = input.readBytes();
              bitField0_ |= 0x00000020;
              openId_ = bs;
              break;
            }
            // Tag 58 is field 7 (7 << 3 | 2); presence bit 0x40, the seventh bit, follows the same
            // field-number-minus-one layout as every other field here.
            case 58: {
              ByteString bs = input.readBytes();
              bitField0_ |= 0x00000040;
              imei_ = bs;
              break;
            }
            case 66: {
              ByteString bs = input.readBytes();
              bitField0_ |= 0x00000080;
              imsi_ = bs;
              break;
            }
            case 74: {
              ByteString bs = input.readBytes();
              bitField0_ |= 0x00000100;
              oaid_ = bs;
              break;
            }
            case 82: {
              ByteString bs = input.readBytes();
              bitField0_ |= 0x00000200;
              deviceNo_ = bs;
              break;
            }
            case 90: {
              ByteString bs = input.readBytes();
              bitField0_ |= 0x00000400;
              ua_ = bs;
              break;
            }
            case 98: {
              ByteString bs = input.readBytes();
              bitField0_ |= 0x00000800;
              devAppId_ = bs;
              break;
            }
            case 106: {
              ByteString bs = input.readBytes();
              bitField0_ |= 0x00001000;
              channel_ = bs;
              break;
            }
            case 114: {
              ByteString bs = input.readBytes();
              bitField0_ |= 0x00002000;
              sdkVersion_ = bs;
              break;
            }
            // Tag 120 is field 15 as a varint (15 << 3 | 0); any nonzero varint reads as true.
            case 120: {
              bitField0_ |= 0x00004000;
              isSingleSdk_ = input.readBool();
              break;
            }
            // Tag 128 is field 16 (16 << 3 | 0), the first tag that needs two bytes on the wire. A
            // uint32 of 2^31 or more lands in the Java int as a negative number.
            case 128: {
              bitField0_ |= 0x00008000;
              visitor_ = input.readUInt32();
              break;
            }
            case 136: {
              bitField0_ |= 0x00010000;
              isForceRealName_ = input.readBool();
              break;
            }
            // Tag 144 is field 18 (18 << 3 | 0) and sets the highest presence bit used by this
            // message, 0x20000.
            case 144: {
              bitField0_ |= 0x00020000;
              clientTimeStamp_ = input.readUInt64();
              break;
            }
          }
        }
      } catch (InvalidProtocolBufferException e) {
        // Attaches this partially filled message to the exception, so Builder.mergeFrom can still
        // merge whatever fields were read before the failure.
        throw e.setUnfinishedMessage(this);
      } catch (IOException e) {
        // Any other I/O failure is rewrapped so callers of the parser only have to handle
        // InvalidProtocolBufferException, again carrying the partial message.
        throw new InvalidProtocolBufferException(
            e.getMessage()).setUnfinishedMessage(this);
      } finally {
        // Runs on success and on failure alike, so even an unfinished message attached to an
        // exception has a non-null unknown-field set.
        this.unknownFields = unknownFields.build();
        makeExtensionsImmutable();
      }
    }
    /**
     * Returns the descriptor assigned by the outer class's static initializer; reading it triggers
     * that initializer if it has not run yet.
     */
    public static final Descriptor
        getDescriptor() {
      return internal_static_com_xiaomi_gamecenter_sdk_anti_core_proto_TimeReportReq_descriptor;
    }
    
    /**
     * The accessor table maps descriptor fields to this class's methods for reflective access;
     * ensureFieldAccessorsInitialized binds them to the message and Builder classes on first use.
     */
    protected FieldAccessorTable
        internalGetFieldAccessorTable() {
      return internal_static_com_xiaomi_gamecenter_sdk_anti_core_proto_TimeReportReq_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              TimeReportReq.class, Builder.class);
    }
    
    /**
     * AbstractParser's parseFrom methods call parsePartialFrom and then reject a message that
     * fails isInitialized, while parsePartialFrom itself skips that check.
     */
    public static Parser<TimeReportReq> PARSER =
        new AbstractParser<TimeReportReq>() {
      public TimeReportReq parsePartialFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException {
        return new TimeReportReq(input, extensionRegistry);
      }
    };
    
    @Override
    public Parser<TimeReportReq> getParserForType() {
      return PARSER;
    }
    
    /**
     * Presence bits: field number n uses bit n - 1, so field 1 is 0x1, field 3 is 0x4 and field 18
     * is 0x20000, for 18 bits in all. A value of 0x7 means only the three required fields were
     * read.
     */
    private int bitField0_;
    // required uint64 serverTimeStamp = 1;
    public static final int SERVERTIMESTAMP_FIELD_NUMBER = 1;
    private long serverTimeStamp_;
    public boolean hasServerTimeStamp() {
      return ((bitField0_ & 0x00000001) == 0x00000001);
    }
    public long getServerTimeStamp() {
      return serverTimeStamp_;
    }
    
    // required uint64 deltaTime = 2;
    public static final int DELTATIME_FIELD_NUMBER = 2;
    private long deltaTime_;
    public boolean hasDeltaTime() {
      return ((bitField0_ & 0x00000002) == 0x00000002);
    }
    public long getDeltaTime() {
      return deltaTime_;
    }
    
    // required string packageName = 3;
    public static final int PACKAGENAME_FIELD_NUMBER = 3;
    /**
     * Holds either a String or the ByteString read from the wire; the two getters below convert
     * between the forms on demand and cache the result in this field.
     */
    private Object packageName_;
    public boolean hasPackageName() {
      return ((bitField0_ & 0x00000004) == 0x00000004);
    }
    /**
     * A ByteString is decoded on each call, but the String is cached back only when the bytes are
     * valid UTF-8. Invalid bytes stay stored as bytes, so writeTo reproduces them exactly while
     * each read returns a decoded String with replacement characters.
     */
    public String getPackageName() {
      Object ref = packageName_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        ByteString bs = 
            (ByteString) ref;
        String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
          packageName_ = s;
        }
        return s;
      }
    }
    /**
     * When a String is stored, it is encoded once and the ByteString replaces it, so a later
     * getPackageName decodes again; the field can switch forms several times over the object's
     * life without changing its value.
     */
    public ByteString
        getPackageNameBytes() {
      Object ref = packageName_;
      if (ref instanceof String) {
        ByteString b = 
            ByteString.copyFromUtf8((String) ref);
        packageName_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }
    
    // optional uint64 fuid = 4;
    public static final int FUID_FIELD_NUMBER = 4;
    /**
     * Field 4, tag 32 (4 << 3 | 0), presence bit 0x8; an unset value reads as 0, which is
     * indistinguishable from a sent 0 without hasFuid.
     */
    private long fuid_;
    public boolean hasFuid() {
      return ((bitField0_ & 0x00000008) == 0x00000008);
    }
    public long getFuid() {
      return fuid_;
    }
    
    // optional string openSession = 5;
    public static final int OPENSESSION_FIELD_NUMBER = 5;
    /**
     * Field 5, presence bit 0x10; stored and converted exactly as packageName_, and "" when unset.
     */
    private Object openSession_;
    public boolean hasOpenSession() {
      return ((bitField0_ & 0x00000010) == 0x00000010);
    }
    public String getOpenSession() {
      Object ref = openSession_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        ByteString bs = 
            (ByteString) ref;
        String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
          openSession_ = s;
        }
        return s;
      }
    }
    public ByteString
        getOpenSessionBytes() {
      Object ref = openSession_;
      if (ref instanceof String) {
        ByteString b = 
            ByteString.copyFromUtf8((String) ref);
        openSession_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }
    
    // optional string openId = 6;
    public static final int OPENID_FIELD_NUMBER = 6;
    /**
     * Field 6, tag 50 (6 << 3 | 2), presence bit 0x20.
     */
    private Object openId_;
    public boolean hasOpenId() {
      return ((bitField0_ & 0x00000020) == 0x00000020);
    }
    public String getOpenId() {
      Object ref = openId_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        ByteString bs = 
            (ByteString) ref;
        String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
          openId_ = s;
        }
        return s;
      }
    }
    public ByteString
        getOpenIdBytes() {
      Object ref = openId_;
      if (ref instanceof String) {
        ByteString b = 
            ByteString.copyFromUtf8((String) ref);
        openId_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }
    
    // optional string imei = 7;
    public static final int IMEI_FIELD_NUMBER = 7;
    /**
     * Field 7, presence bit 0x40, String or ByteString like the other text fields.
     */
    private Object imei_;
    public boolean hasImei() {
      return ((bitField0_ & 0x00000040) == 0x00000040);
    }
    public String getImei() {
      Object ref = imei_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        ByteString bs = 
            (ByteString) ref;
        String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
          imei_ = s;
        }
        return s;
      }
    }
    public ByteString
        getImeiBytes() {
      Object ref = imei_;
      if (ref instanceof String) {
        ByteString b = 
            ByteString.copyFromUtf8((String) ref);
        imei_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }
    
    // optional string imsi = 8;
    public static final int IMSI_FIELD_NUMBER = 8;
    /**
     * Field 8, tag 66 (8 << 3 | 2), presence bit 0x80.
     */
    private Object imsi_;
    public boolean hasImsi() {
      return ((bitField0_ & 0x00000080) == 0x00000080);
    }
    public String getImsi() {
      Object ref = imsi_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        ByteString bs = 
            (ByteString) ref;
        String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
          imsi_ = s;
        }
        return s;
      }
    }
    public ByteString
        getImsiBytes() {
      Object ref = imsi_;
      if (ref instanceof String) {
        ByteString b = 
            ByteString.copyFromUtf8((String) ref);
        imsi_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }
    
    // optional string oaid = 9;
    public static final int OAID_FIELD_NUMBER = 9;
    /**
     * Field 9, tag 74, presence bit 0x100.
     */
    private Object oaid_;
    public boolean hasOaid() {
      return ((bitField0_ & 0x00000100) == 0x00000100);
    }
    public String getOaid() {
      Object ref = oaid_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        ByteString bs = 
            (ByteString) ref;
        String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
          oaid_ = s;
        }
        return s;
      }
    }
    public ByteString
        getOaidBytes() {
      Object ref = oaid_;
      if (ref instanceof String) {
        ByteString b = 
            ByteString.copyFromUtf8((String) ref);
        oaid_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }
    
    // optional string deviceNo = 10;
    public static final int DEVICENO_FIELD_NUMBER = 10;
    /**
     * Field 10, tag 82, presence bit 0x200.
     */
    private Object deviceNo_;
    public boolean hasDeviceNo() {
      return ((bitField0_ & 0x00000200) == 0x00000200);
    }
    public String getDeviceNo() {
      Object ref = deviceNo_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        ByteString bs = 
            (ByteString) ref;
        String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
          deviceNo_ = s;
        }
        return s;
      }
    }
    public ByteString
        getDeviceNoBytes() {
      Object ref = deviceNo_;
      if (ref instanceof String) {
        ByteString b = 
            ByteString.copyFromUtf8((String) ref);
        deviceNo_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }
    
    // optional string ua = 11;
    public static final int UA_FIELD_NUMBER = 11;
    /**
     * Field 11, tag 90, presence bit 0x400.
     */
    private Object ua_;
    public boolean hasUa() {
      return ((bitField0_ & 0x00000400) == 0x00000400);
    }
    public String getUa() {
      Object ref = ua_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        ByteString bs = 
            (ByteString) ref;
        String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
          ua_ = s;
        }
        return s;
      }
    }
    public ByteString
        getUaBytes() {
      Object ref = ua_;
      if (ref instanceof String) {
        ByteString b = 
            ByteString.copyFromUtf8((String) ref);
        ua_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }
    
    // optional string devAppId = 12;
    public static final int DEVAPPID_FIELD_NUMBER = 12;
    /**
     * Field 12, tag 98, presence bit 0x800.
     */
    private Object devAppId_;
    public boolean hasDevAppId() {
      return ((bitField0_ & 0x00000800) == 0x00000800);
    }
    public String getDevAppId() {
      Object ref = devAppId_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        ByteString bs = 
            (ByteString) ref;
        String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
          devAppId_ = s;
        }
        return s;
      }
    }
    public ByteString
        getDevAppIdBytes() {
      Object ref = devAppId_;
      if (ref instanceof String) {
        ByteString b = 
            ByteString.copyFromUtf8((String) ref);
        devAppId_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }
    
    // optional string channel = 13;
    public static final int CHANNEL_FIELD_NUMBER = 13;
    /**
     * Field 13, tag 106, presence bit 0x1000.
     */
    private Object channel_;
    public boolean hasChannel() {
      return ((bitField0_ & 0x00001000) == 0x00001000);
    }
    public String getChannel() {
      Object ref = channel_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        ByteString bs = 
            (ByteString) ref;
        String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
          channel_ = s;
        }
        return s;
      }
    }
    public ByteString
        getChannelBytes() {
      Object ref = channel_;
      if (ref instanceof String) {
        ByteString b = 
            ByteString.copyFromUtf8((String) ref);
        channel_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }
    
    // optional string sdkVersion = 14;
    public static final int SDKVERSION_FIELD_NUMBER = 14;
    /**
     * Field 14, tag 114, presence bit 0x2000; the last string field, so the text fields occupy
     * bits 0x4 and 0x10 through 0x2000.
     */
    private Object sdkVersion_;
    public boolean hasSdkVersion() {
      return ((bitField0_ & 0x00002000) == 0x00002000);
    }
    public String getSdkVersion() {
      Object ref = sdkVersion_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        ByteString bs = 
            (ByteString) ref;
        String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
          sdkVersion_ = s;
        }
        return s;
      }
    }
    public ByteString
        getSdkVersionBytes() {
      Object ref = sdkVersion_;
      if (ref instanceof String) {
        ByteString b = 
            ByteString.copyFromUtf8((String) ref);
        sdkVersion_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }
    
    // optional bool isSingleSdk = 15;
    public static final int ISSINGLESDK_FIELD_NUMBER = 15;
    /**
     * Field 15, presence bit 0x4000; false both when unset and when sent as false, so
     * hasIsSingleSdk is what tells them apart.
     */
    private boolean isSingleSdk_;
    public boolean hasIsSingleSdk() {
      return ((bitField0_ & 0x00004000) == 0x00004000);
    }
    public boolean getIsSingleSdk() {
      return isSingleSdk_;
    }
    
    // optional uint32 visitor = 16;
    public static final int VISITOR_FIELD_NUMBER = 16;
    /**
     * Field 16, presence bit 0x8000; held in a signed int although the wire type is unsigned
     * 32-bit.
     */
    private int visitor_;
    public boolean hasVisitor() {
      return ((bitField0_ & 0x00008000) == 0x00008000);
    }
    public int getVisitor() {
      return visitor_;
    }
    
    // optional bool isForceRealName = 17;
    public static final int ISFORCEREALNAME_FIELD_NUMBER = 17;
    /**
     * Field 17, tag 136 (17 << 3 | 0), presence bit 0x10000.
     */
    private boolean isForceRealName_;
    public boolean hasIsForceRealName() {
      return ((bitField0_ & 0x00010000) == 0x00010000);
    }
    public boolean getIsForceRealName() {
      return isForceRealName_;
    }
    
    // optional uint64 clientTimeStamp = 18;
    public static final int CLIENTTIMESTAMP_FIELD_NUMBER = 18;
    /**
     * Field 18, presence bit 0x20000.
     */
    private long clientTimeStamp_;
    public boolean hasClientTimeStamp() {
      return ((bitField0_ & 0x00020000) == 0x00020000);
    }
    public long getClientTimeStamp() {
      return clientTimeStamp_;
    }
    
    /**
     * Sets the value each field has when absent: 0 for numbers, false for flags and "" for text.
     * Setting it here, rather than leaving the reference fields null, keeps every getter non-null.
     */
    private void initFields() {
      serverTimeStamp_ = 0L;
      deltaTime_ = 0L;
      packageName_ = "";
      fuid_ = 0L;
      openSession_ = "";
      openId_ = "";
      imei_ = "";
      imsi_ = "";
      oaid_ = "";
      deviceNo_ = "";
      ua_ = "";
      devAppId_ = "";
      channel_ = "";
      sdkVersion_ = "";
      isSingleSdk_ = false;
      visitor_ = 0;
      isForceRealName_ = false;
      clientTimeStamp_ = 0L;
    }
    /**
     * Three-state cache: -1 not yet computed, 0 missing a required field, 1 complete. The cached
     * answer stays valid because a built message's fields do not change afterwards.
     */
    private byte memoizedIsInitialized = -1;
    public final boolean isInitialized() {
      byte isInitialized = memoizedIsInitialized;
      if (isInitialized == 1) return true;
      if (isInitialized == 0) return false;
    
      // The three required fields are checked in field order; the first missing one decides the
      // result and is cached as 0.
      if (!hasServerTimeStamp()) {
        memoizedIsInitialized = 0;
        return false;
      }
      if (!hasDeltaTime()) {
        memoizedIsInitialized = 0;
        return false;
      }
      if (!hasPackageName()) {
        memoizedIsInitialized = 0;
        return false;
      }
      memoizedIsInitialized = 1;
      return true;
    }
    
    /**
     * Writes set fields in ascending field number, then the unknown fields. A field whose presence
     * bit is clear is skipped entirely, even if its value differs from the default.
     */
    public void writeTo(CodedOutputStream output)
                        throws IOException {
      // Computing the size first fills memoizedSerializedSize; the return value is not needed for
      // the writes that follow.
      getSerializedSize();
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        output.writeUInt64(1, serverTimeStamp_);
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        output.writeUInt64(2, deltaTime_);
      }
      if (((bitField0_ & 0x00000004) == 0x00000004)) {
        // getPackageNameBytes may replace a cached String with its encoded bytes here, so writing
        // can mutate the internal representation without changing the value.
        output.writeBytes(3, getPackageNameBytes());
      }
      if (((bitField0_ & 0x00000008) == 0x00000008)) {
        output.writeUInt64(4, fuid_);
      }
      if (((bitField0_ & 0x00000010) == 0x00000010)) {
        output.writeBytes(5, getOpenSessionBytes());
      }
      if (((bitField0_ & 0x00000020) == 0x00000020)) {
        output.writeBytes(6, getOpenIdBytes());
      }
      if (((bitField0_ & 0x00000040) == 0x00000040)) {
        output.writeBytes(7, getImeiBytes());
      }
      if (((bitField0_ & 0x00000080) == 0x00000080)) {
        output.writeBytes(8, getImsiBytes());
      }
      if (((bitField0_ & 0x00000100) == 0x00000100)) {
        output.writeBytes(9, getOaidBytes());
      }
      if (((bitField0_ & 0x00000200) == 0x00000200)) {
        output.writeBytes(10, getDeviceNoBytes());
      }
      if (((bitField0_ & 0x00000400) == 0x00000400)) {
        output.writeBytes(11, getUaBytes());
      }
      if (((bitField0_ & 0x00000800) == 0x00000800)) {
        output.writeBytes(12, getDevAppIdBytes());
      }
      if (((bitField0_ & 0x00001000) == 0x00001000)) {
        output.writeBytes(13, getChannelBytes());
      }
      if (((bitField0_ & 0x00002000) == 0x00002000)) {
        output.writeBytes(14, getSdkVersionBytes());
      }
      if (((bitField0_ & 0x00004000) == 0x00004000)) {
        output.writeBool(15, isSingleSdk_);
      }
      if (((bitField0_ & 0x00008000) == 0x00008000)) {
        output.writeUInt32(16, visitor_);
      }
      if (((bitField0_ & 0x00010000) == 0x00010000)) {
        output.writeBool(17, isForceRealName_);
      }
      if (((bitField0_ & 0x00020000) == 0x00020000)) {
        output.writeUInt64(18, clientTimeStamp_);
      }
      // Unknown fields are written last, after the known fields, which moves them after known
      // fields that followed them in the original input.
      getUnknownFields().writeTo(output);
    }
    
    /**
     * -1 means the size has not been computed; once stored, the value is reused on every call
     * because the message's content is fixed.
     */
    private int memoizedSerializedSize = -1;
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;
    
      size = 0;
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        // Each term is tag bytes plus value bytes. For example, serverTimeStamp 300 costs 1 tag
        // byte plus a 2-byte varint, adding 3.
        size += CodedOutputStream
          .computeUInt64Size(1, serverTimeStamp_);
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        size += CodedOutputStream
          .computeUInt64Size(2, deltaTime_);
      }
      if (((bitField0_ & 0x00000004) == 0x00000004)) {
        // Length-delimited cost is tag + length varint + payload: a 20-byte package name adds 1 +
        // 1 + 20 = 22.
        size += CodedOutputStream
          .computeBytesSize(3, getPackageNameBytes());
      }
      if (((bitField0_ & 0x00000008) == 0x00000008)) {
        size += CodedOutputStream
          .computeUInt64Size(4, fuid_);
      }
      if (((bitField0_ & 0x00000010) == 0x00000010)) {
        size += CodedOutputStream
          .computeBytesSize(5, getOpenSessionBytes());
      }
      if (((bitField0_ & 0x00000020) == 0x00000020)) {
        size += CodedOutputStream
          .computeBytesSize(6, getOpenIdBytes());
      }
      if (((bitField0_ & 0x00000040) == 0x00000040)) {
        size += CodedOutputStream
          .computeBytesSize(7, getImeiBytes());
      }
      if (((bitField0_ & 0x00000080) == 0x00000080)) {
        size += CodedOutputStream
          .computeBytesSize(8, getImsiBytes());
      }
      if (((bitField0_ & 0x00000100) == 0x00000100)) {
        size += CodedOutputStream
          .computeBytesSize(9, getOaidBytes());
      }
      if (((bitField0_ & 0x00000200) == 0x00000200)) {
        size += CodedOutputStream
          .computeBytesSize(10, getDeviceNoBytes());
      }
      if (((bitField0_ & 0x00000400) == 0x00000400)) {
        size += CodedOutputStream
          .computeBytesSize(11, getUaBytes());
      }
      if (((bitField0_ & 0x00000800) == 0x00000800)) {
        size += CodedOutputStream
          .computeBytesSize(12, getDevAppIdBytes());
      }
      if (((bitField0_ & 0x00001000) == 0x00001000)) {
        size += CodedOutputStream
          .computeBytesSize(13, getChannelBytes());
      }
      if (((bitField0_ & 0x00002000) == 0x00002000)) {
        size += CodedOutputStream
          .computeBytesSize(14, getSdkVersionBytes());
      }
      if (((bitField0_ & 0x00004000) == 0x00004000)) {
        // A bool always costs 2 bytes here: the tag 120 fits in one byte, plus one value byte.
        size += CodedOutputStream
          .computeBoolSize(15, isSingleSdk_);
      }
      if (((bitField0_ & 0x00008000) == 0x00008000)) {
        // Tag 128 for field 16 needs two varint bytes, so visitor = 5 adds 2 + 1 = 3; a negative
        // int is encoded with 5 value bytes.
        size += CodedOutputStream
          .computeUInt32Size(16, visitor_);
      }
      if (((bitField0_ & 0x00010000) == 0x00010000)) {
        size += CodedOutputStream
          .computeBoolSize(17, isForceRealName_);
      }
      if (((bitField0_ & 0x00020000) == 0x00020000)) {
        // Field 18 also needs a 2-byte tag; a clientTimeStamp with its top bit set, which Java
        // shows as negative, takes 10 value bytes, adding 12.
        size += CodedOutputStream
          .computeUInt64Size(18, clientTimeStamp_);
      }
      // Includes the unknown fields so the total matches exactly what writeTo emits.
      size += getUnknownFields().getSerializedSize();
      memoizedSerializedSize = size;
      return size;
    }
    
    private static final long serialVersionUID = 0L;
    /**
     * Java serialization of this object is delegated to GeneratedMessage's replacement object.
     */
    @Override
    protected Object writeReplace()
        throws ObjectStreamException {
      return super.writeReplace();
    }
    
    /**
     * Each parseFrom overload delegates to PARSER, so all of them reject input that lacks
     * serverTimeStamp, deltaTime or packageName with an InvalidProtocolBufferException.
     */
    public static TimeReportReq parseFrom(
        ByteString data)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static TimeReportReq parseFrom(
        ByteString data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static TimeReportReq parseFrom(byte[] data)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static TimeReportReq parseFrom(
        byte[] data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static TimeReportReq parseFrom(InputStream input)
        throws IOException {
      return PARSER.parseFrom(input);
    }
    public static TimeReportReq parseFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return PARSER.parseFrom(input, extensionRegistry);
    }
    /**
     * Reads a varint length prefix, then exactly that many bytes, so several messages can be read
     * back to back from one stream; a stream already at its end yields null instead of a message.
     */
    public static TimeReportReq parseDelimitedFrom(InputStream input)
        throws IOException {
      return PARSER.parseDelimitedFrom(input);
    }
    public static TimeReportReq parseDelimitedFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return PARSER.parseDelimitedFrom(input, extensionRegistry);
    }
    public static TimeReportReq parseFrom(
        CodedInputStream input)
        throws IOException {
      return PARSER.parseFrom(input);
    }
    public static TimeReportReq parseFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return PARSER.parseFrom(input, extensionRegistry);
    }
    
    /**
     * Returns an empty Builder with no fields set; the static creator is used so Builder's
     * constructor can stay private.
     */
    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    /**
     * Copies only the fields the prototype has set, plus its unknown fields, into a fresh Builder.
     */
    public static Builder newBuilder(TimeReportReq prototype) {
      return newBuilder().mergeFrom(prototype);
    }
    /**
     * The returned Builder is independent: changing it does not alter this message.
     */
    public Builder toBuilder() { return newBuilder(this); }
    
    /**
     * Called by the library when this message is edited as a nested field; the parent is notified
     * through onChanged whenever this Builder changes.
     */
    @Override
    protected Builder newBuilderForType(
        BuilderParent parent) {
      Builder builder = new Builder(parent);
      return builder;
    }
    /**
     * Mutable counterpart of TimeReportReq. Setters record presence in the Builder's own
     * bitField0_, build() checks the required fields, and buildPartial copies the current state
     * into a new message without checking.
     */
    public static final class Builder extends
        GeneratedMessage.Builder<Builder>
       implements TimeReportReqOrBuilder {
      public static final Descriptor
          getDescriptor() {
        return internal_static_com_xiaomi_gamecenter_sdk_anti_core_proto_TimeReportReq_descriptor;
      }
      
      protected FieldAccessorTable
          internalGetFieldAccessorTable() {
        return internal_static_com_xiaomi_gamecenter_sdk_anti_core_proto_TimeReportReq_fieldAccessorTable
            .ensureFieldAccessorsInitialized(
                TimeReportReq.class, Builder.class);
      }
      
      // Construct using com.xiaomi.gamecenter.sdk.anti.core.proto.AntiAddiction.TimeReportReq.newBuilder()
      private Builder() {
        maybeForceBuilderInitialization();
      }
      
      private Builder(
          BuilderParent parent) {
        super(parent);
        maybeForceBuilderInitialization();
      }
      private void maybeForceBuilderInitialization() {
        if (GeneratedMessage.alwaysUseFieldBuilders) {
        }
      }
      private static Builder create() {
        return new Builder();
      }
      
      /**
       * Resets every field to its default and clears its bit, leaving the same state as a new
       * Builder; superclass state such as unknown fields is cleared first.
       */
      public Builder clear() {
        super.clear();
        serverTimeStamp_ = 0L;
        bitField0_ = (bitField0_ & ~0x00000001);
        deltaTime_ = 0L;
        bitField0_ = (bitField0_ & ~0x00000002);
        packageName_ = "";
        bitField0_ = (bitField0_ & ~0x00000004);
        fuid_ = 0L;
        bitField0_ = (bitField0_ & ~0x00000008);
        openSession_ = "";
        bitField0_ = (bitField0_ & ~0x00000010);
        openId_ = "";
        bitField0_ = (bitField0_ & ~0x00000020);
        imei_ = "";
        bitField0_ = (bitField0_ & ~0x00000040);
        imsi_ = "";
        bitField0_ = (bitField0_ & ~0x00000080);
        oaid_ = "";
        bitField0_ = (bitField0_ & ~0x00000100);
        deviceNo_ = "";
        bitField0_ = (bitField0_ & ~0x00000200);
        ua_ = "";
        bitField0_ = (bitField0_ & ~0x00000400);
        devAppId_ = "";
        bitField0_ = (bitField0_ & ~0x00000800);
        channel_ = "";
        bitField0_ = (bitField0_ & ~0x00001000);
        sdkVersion_ = "";
        bitField0_ = (bitField0_ & ~0x00002000);
        isSingleSdk_ = false;
        bitField0_ = (bitField0_ & ~0x00004000);
        visitor_ = 0;
        bitField0_ = (bitField0_ & ~0x00008000);
        isForceRealName_ = false;
        bitField0_ = (bitField0_ & ~0x00010000);
        clientTimeStamp_ = 0L;
        bitField0_ = (bitField0_ & ~0x00020000);
        return this;
      }
      
      /**
       * Snapshots the current state through buildPartial and merges it into a new Builder, so the
       * copy has the same set fields but shares no mutable state.
       */
      public Builder clone() {
        return create().mergeFrom(buildPartial());
      }
      
      public Descriptor
          getDescriptorForType() {
        return internal_static_com_xiaomi_gamecenter_sdk_anti_core_proto_TimeReportReq_descriptor;
      }
      
      public TimeReportReq getDefaultInstanceForType() {
        return TimeReportReq.getDefaultInstance();
      }
      
      /**
       * Throws an UninitializedMessageException when any of the three required fields is unset;
       * use buildPartial to get an incomplete message instead.
       */
      public TimeReportReq build() {
        TimeReportReq result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }
      
      /**
       * Creates the message and transfers presence bit by bit. For example, a builder bitField0_
       * of 0x5 gives a message where only serverTimeStamp and packageName report as present.
       */
      public TimeReportReq buildPartial() {
        TimeReportReq result = new TimeReportReq(this);
        int from_bitField0_ = bitField0_;
        int to_bitField0_ = 0;
        if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
          to_bitField0_ |= 0x00000001;
        }
        // The value is copied whether or not its bit is set; an unset field still holds its
        // default because the setters are the only way to change it and clear resets it.
        result.serverTimeStamp_ = serverTimeStamp_;
        if (((from_bitField0_ & 0x00000002) == 0x00000002)) {
          to_bitField0_ |= 0x00000002;
        }
        result.deltaTime_ = deltaTime_;
        if (((from_bitField0_ & 0x00000004) == 0x00000004)) {
          to_bitField0_ |= 0x00000004;
        }
        // Copies the reference, which may be a String or a ByteString; both are immutable, so the
        // Builder and the message can share it.
        result.packageName_ = packageName_;
        if (((from_bitField0_ & 0x00000008) == 0x00000008)) {
          to_bitField0_ |= 0x00000008;
        }
        result.fuid_ = fuid_;
        if (((from_bitField0_ & 0x00000010) == 0x00000010)) {
          to_bitField0_ |= 0x00000010;
        }
        result.openSession_ = openSession_;
        if (((from_bitField0_ & 0x00000020) == 0x00000020)) {
          to_bitField0_ |= 0x00000020;
        }
        result.openId_ = openId_;
        if (((from_bitField0_ & 0x00000040) == 0x00000040)) {
          to_bitField0_ |= 0x00000040;
        }
        result.imei_ = imei_;
        if (((from_bitField0_ & 0x00000080) == 0x00000080)) {
          to_bitField0_ |= 0x00000080;
        }
        result.imsi_ = imsi_;
        if (((from_bitField0_ & 0x00000100) == 0x00000100)) {
          to_bitField0_ |= 0x00000100;
        }
        result.oaid_ = oaid_;
        if (((from_bitField0_ & 0x00000200) == 0x00000200)) {
          to_bitField0_ |= 0x00000200;
        }
        result.deviceNo_ = deviceNo_;
        if (((from_bitField0_ & 0x00000400) == 0x00000400)) {
          to_bitField0_ |= 0x00000400;
        }
        result.ua_ = ua_;
        if (((from_bitField0_ & 0x00000800) == 0x00000800)) {
          to_bitField0_ |= 0x00000800;
        }
        result.devAppId_ = devAppId_;
        if (((from_bitField0_ & 0x00001000) == 0x00001000)) {
          to_bitField0_ |= 0x00001000;
        }
        result.channel_ = channel_;
        if (((from_bitField0_ & 0x00002000) == 0x00002000)) {
          to_bitField0_ |= 0x00002000;
        }
        result.sdkVersion_ = sdkVersion_;
        if (((from_bitField0_ & 0x00004000) == 0x00004000)) {
          to_bitField0_ |= 0x00004000;
        }
        result.isSingleSdk_ = isSingleSdk_;
        if (((from_bitField0_ & 0x00008000) == 0x00008000)) {
          to_bitField0_ |= 0x00008000;
        }
        result.visitor_ = visitor_;
        if (((from_bitField0_ & 0x00010000) == 0x00010000)) {
          to_bitField0_ |= 0x00010000;
        }
        result.isForceRealName_ = isForceRealName_;
        if (((from_bitField0_ & 0x00020000) == 0x00020000)) {
          to_bitField0_ |= 0x00020000;
        }
        result.clientTimeStamp_ = clientTimeStamp_;
        // The message's presence bits are assigned only after every field is copied, from the mask
        // assembled above.
        result.bitField0_ = to_bitField0_;
        // Tells the superclass the builder's state has been handed out, which it uses for change
        // notification to a parent.
        onBuilt();
        return result;
      }
      
      /**
       * A TimeReportReq takes the typed path below; any other Message is merged by the superclass
       * through field descriptors.
       */
      public Builder mergeFrom(Message other) {
        if (other instanceof TimeReportReq) {
          return mergeFrom((TimeReportReq)other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }
      
      /**
       * Fields set in other overwrite this builder's values; fields unset in other are left alone.
       * The identity check returns immediately for the shared default instance, which has no
       * fields set.
       */
      public Builder mergeFrom(TimeReportReq other) {
        if (other == TimeReportReq.getDefaultInstance()) return this;
        if (other.hasServerTimeStamp()) {
          setServerTimeStamp(other.getServerTimeStamp());
        }
        if (other.hasDeltaTime()) {
          setDeltaTime(other.getDeltaTime());
        }
        if (other.hasPackageName()) {
          // String fields are copied directly in whichever form other holds, skipping the setter's
          // null check; other's fields are never null because initFields or the builder gave them
          // "".
          bitField0_ |= 0x00000004;
          packageName_ = other.packageName_;
          onChanged();
        }
        if (other.hasFuid()) {
          setFuid(other.getFuid());
        }
        if (other.hasOpenSession()) {
          bitField0_ |= 0x00000010;
          openSession_ = other.openSession_;
          onChanged();
        }
        if (other.hasOpenId()) {
          bitField0_ |= 0x00000020;
          openId_ = other.openId_;
          onChanged();
        }
        if (other.hasImei()) {
          bitField0_ |= 0x00000040;
          imei_ = other.imei_;
          onChanged();
        }
        if (other.hasImsi()) {
          bitField0_ |= 0x00000080;
          imsi_ = other.imsi_;
          onChanged();
        }
        if (other.hasOaid()) {
          bitField0_ |= 0x00000100;
          oaid_ = other.oaid_;
          onChanged();
        }
        if (other.hasDeviceNo()) {
          bitField0_ |= 0x00000200;
          deviceNo_ = other.deviceNo_;
          onChanged();
        }
        if (other.hasUa()) {
          bitField0_ |= 0x00000400;
          ua_ = other.ua_;
          onChanged();
        }
        if (other.hasDevAppId()) {
          bitField0_ |= 0x00000800;
          devAppId_ = other.devAppId_;
          onChanged();
        }
        if (other.hasChannel()) {
          bitField0_ |= 0x00001000;
          channel_ = other.channel_;
          onChanged();
        }
        if (other.hasSdkVersion()) {
          bitField0_ |= 0x00002000;
          sdkVersion_ = other.sdkVersion_;
          onChanged();
        }
        if (other.hasIsSingleSdk()) {
          setIsSingleSdk(other.getIsSingleSdk());
        }
        if (other.hasVisitor()) {
          setVisitor(other.getVisitor());
        }
        if (other.hasIsForceRealName()) {
          setIsForceRealName(other.getIsForceRealName());
        }
        if (other.hasClientTimeStamp()) {
          setClientTimeStamp(other.getClientTimeStamp());
        }
        // Unknown fields from other are merged into this builder's own, so they survive into the
        // next built message.
        this.mergeUnknownFields(other.getUnknownFields());
        return this;
      }
      
      /**
       * Unlike the message version, nothing is cached here, since the builder's fields can still
       * change between calls.
       */
      public final boolean isInitialized() {
        if (!hasServerTimeStamp()) {
          
          return false;
        }
        if (!hasDeltaTime()) {
          
          return false;
        }
        if (!hasPackageName()) {
          
          return false;
        }
        return true;
      }
      
      /**
       * Parses a message from the stream and merges it into this builder. On a parse failure the
       * partially read message is still merged in the finally block before the exception
       * propagates, so the builder ends up holding every field read before the error.
       */
      public Builder mergeFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws IOException {
        TimeReportReq parsedMessage = null;
        try {
          parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
        } catch (InvalidProtocolBufferException e) {
          // The unfinished message was attached by the stream constructor; it can be null if the
          // failure happened before any message object existed.
          parsedMessage = (TimeReportReq) e.getUnfinishedMessage();
          throw e;
        } finally {
          if (parsedMessage != null) {
            mergeFrom(parsedMessage);
          }
        }
        return this;
      }
      /**
       * The Builder's presence bits, with the same layout as the message's, kept separately so
       * editing the Builder never affects a message already built.
       */
      private int bitField0_;
      
      // required uint64 serverTimeStamp = 1;
      private long serverTimeStamp_ ;
      public boolean hasServerTimeStamp() {
        return ((bitField0_ & 0x00000001) == 0x00000001);
      }
      public long getServerTimeStamp() {
        return serverTimeStamp_;
      }
      /**
       * Every setter marks the field present, stores the value, calls onChanged to notify a parent
       * builder and returns this for chaining.
       */
      public Builder setServerTimeStamp(long value) {
        bitField0_ |= 0x00000001;
        serverTimeStamp_ = value;
        onChanged();
        return this;
      }
      /**
       * Clearing drops the presence bit and restores the default, so a later buildPartial yields
       * the field unset with value 0.
       */
      public Builder clearServerTimeStamp() {
        bitField0_ = (bitField0_ & ~0x00000001);
        serverTimeStamp_ = 0L;
        onChanged();
        return this;
      }
      
      // required uint64 deltaTime = 2;
      private long deltaTime_ ;
      public boolean hasDeltaTime() {
        return ((bitField0_ & 0x00000002) == 0x00000002);
      }
      public long getDeltaTime() {
        return deltaTime_;
      }
      public Builder setDeltaTime(long value) {
        bitField0_ |= 0x00000002;
        deltaTime_ = value;
        onChanged();
        return this;
      }
      public Builder clearDeltaTime() {
        bitField0_ = (bitField0_ & ~0x00000002);
        deltaTime_ = 0L;
        onChanged();
        return this;
      }
      
      // required string packageName = 3;
      private Object packageName_ = "";
      public boolean hasPackageName() {
        return ((bitField0_ & 0x00000004) == 0x00000004);
      }
      public String getPackageName() {
        Object ref = packageName_;
        if (!(ref instanceof String)) {
          ByteString bs = (ByteString) ref;
          String s = bs.toStringUtf8();
          if (bs.isValidUtf8()) {
            packageName_ = s;
          }
          return s;
        } else {
          return (String) ref;
        }
      }
      public ByteString
          getPackageNameBytes() {
        Object ref = packageName_;
        if (ref instanceof String) {
          ByteString b = 
              ByteString.copyFromUtf8((String) ref);
          packageName_ = b;
          return b;
        } else {
          return (ByteString) ref;
        }
      }
      /**
       * Null is rejected with a NullPointerException; an empty string is accepted and counts as
       * present, so it still satisfies the required-field check.
       */
      public Builder setPackageName(
          String value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000004;
        packageName_ = value;
        onChanged();
        return this;
      }
      public Builder clearPackageName() {
        bitField0_ = (bitField0_ & ~0x00000004);
        // The default comes from the default instance, which initFields set to "".
        packageName_ = getDefaultInstance().getPackageName();
        onChanged();
        return this;
      }
      /**
       * The bytes are stored without checking that they are valid UTF-8; getPackageName later
       * decodes them with replacement characters if they are not.
       */
      public Builder setPackageNameBytes(
          ByteString value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000004;
        packageName_ = value;
        onChanged();
        return this;
      }
      
      // optional uint64 fuid = 4;
      private long fuid_ ;
      /**
       * Like the message's hasFuid, this is the only way to tell an explicit 0 from an unset
       * field.
       */
      public boolean hasFuid() {
        return ((bitField0_ & 0x00000008) == 0x00000008);
      }
      public long getFuid() {
        return fuid_;
      }
      public Builder setFuid(long value) {
        bitField0_ |= 0x00000008;
        fuid_ = value;
        onChanged();
        return this;
      }
      public Builder clearFuid() {
        bitField0_ = (bitField0_ & ~0x00000008);
        fuid_ = 0L;
        onChanged();
        return this;
      }
      
      // optional string openSession = 5;
      private Object openSession_ = "";
      public boolean hasOpenSession() {
        return ((bitField0_ & 0x00000010) == 0x00000010);
      }
      public String getOpenSession() {
        Object ref = openSession_;
        if (!(ref instanceof String)) {
          ByteString bs = (ByteString) ref;
          String s = bs.toStringUtf8();
          if (bs.isValidUtf8()) {
            openSession_ = s;
          }
          return s;
        } else {
          return (String) ref;
        }
      }
      public ByteString
          getOpenSessionBytes() {
        Object ref = openSession_;
        if (ref instanceof String) {
          ByteString b = 
              ByteString.copyFromUtf8((String) ref);
          openSession_ = b;
          return b;
        } else {
          return (ByteString) ref;
        }
      }
      /**
       * Same rules as setPackageName: null throws, "" counts as present; openSession is optional,
       * so leaving it unset also builds.
       */
      public Builder setOpenSession(
          String value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000010;
        openSession_ = value;
        onChanged();
        return this;
      }
      public Builder clearOpenSession() {
        bitField0_ = (bitField0_ & ~0x00000010);
        openSession_ = getDefaultInstance().getOpenSession();
        onChanged();
        return this;
      }
      /**
       * As with setPackageNameBytes, the bytes go in unvalidated and are written back as is.
       */
      public Builder setOpenSessionBytes(
          ByteString value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000010;
        openSession_ = value;
        onChanged();
        return this;
      }
      
      // optional string openId = 6;
      private Object openId_ = "";
      public boolean hasOpenId() {
        return ((bitField0_ & 0x00000020) == 0x00000020);
      }
      public String getOpenId() {
        Object ref = openId_;
        if (!(ref instanceof String)) {
          ByteString bs = (ByteString) ref;
          String s = bs.toStringUtf8();
          if (bs.isValidUtf8()) {
            openId_ = s;
          }
          return s;
        } else {
          return (String) ref;
        }
      }
      public ByteString
          getOpenIdBytes() {
        Object ref = openId_;
        if (ref instanceof String) {
          ByteString b = 
              ByteString.copyFromUtf8((String) ref);
          openId_ = b;
          return b;
        } else {
          return (ByteString) ref;
        }
      }
      public Builder setOpenId(
          String value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000020;
        openId_ = value;
        onChanged();
        return this;
      }
      public Builder clearOpenId() {
        bitField0_ = (bitField0_ & ~0x00000020);
        openId_ = getDefaultInstance().getOpenId();
        onChanged();
        return this;
      }
      public Builder setOpenIdBytes(
          ByteString value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000020;
        openId_ = value;
        onChanged();
        return this;
      }
      
      // optional string imei = 7;
      private Object imei_ = "";
      public boolean hasImei() {
        return ((bitField0_ & 0x00000040) == 0x00000040);
      }
      public String getImei() {
        Object ref = imei_;
        if (!(ref instanceof String)) {
          ByteString bs = (ByteString) ref;
          String s = bs.toStringUtf8();
          if (bs.isValidUtf8()) {
            imei_ = s;
          }
          return s;
        } else {
          return (String) ref;
        }
      }
      public ByteString
          getImeiBytes() {
        Object ref = imei_;
        if (ref instanceof String) {
          ByteString b = 
              ByteString.copyFromUtf8((String) ref);
          imei_ = b;
          return b;
        } else {
          return (ByteString) ref;
        }
      }
      /**
       * Null throws; the value is kept as a String until getImeiBytes or serialization encodes it.
       */
      public Builder setImei(
          String value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000040;
        imei_ = value;
        onChanged();
        return this;
      }
      public Builder clearImei() {
        bitField0_ = (bitField0_ & ~0x00000040);
        imei_ = getDefaultInstance().getImei();
        onChanged();
        return this;
      }
      public Builder setImeiBytes(
          ByteString value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000040;
        imei_ = value;
        onChanged();
        return this;
      }
      
      // optional string imsi = 8;
      private Object imsi_ = "";
      public boolean hasImsi() {
        return ((bitField0_ & 0x00000080) == 0x00000080);
      }
      public String getImsi() {
        Object ref = imsi_;
        if (!(ref instanceof String)) {
          ByteString bs = (ByteString) ref;
          String s = bs.toStringUtf8();
          if (bs.isValidUtf8()) {
            imsi_ = s;
          }
          return s;
        } else {
          return (String) ref;
        }
      }
      public ByteString
          getImsiBytes() {
        Object ref = imsi_;
        if (ref instanceof String) {
          ByteString b = 
              ByteString.copyFromUtf8((String) ref);
          imsi_ = b;
          return b;
        } else {
          return (ByteString) ref;
        }
      }
      public Builder setImsi(
          String value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000080;
        imsi_ = value;
        onChanged();
        return this;
      }
      public Builder clearImsi() {
        bitField0_ = (bitField0_ & ~0x00000080);
        imsi_ = getDefaultInstance().getImsi();
        onChanged();
        return this;
      }
      public Builder setImsiBytes(
          ByteString value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000080;
        imsi_ = value;
        onChanged();
        return this;
      }
      
      // optional string oaid = 9;
      private Object oaid_ = "";
      public boolean hasOaid() {
        return ((bitField0_ & 0x00000100) == 0x00000100);
      }
      public String getOaid() {
        Object ref = oaid_;
        if (!(ref instanceof String)) {
          ByteString bs = (ByteString) ref;
          String s = bs.toStringUtf8();
          if (bs.isValidUtf8()) {
            oaid_ = s;
          }
          return s;
        } else {
          return (String) ref;
        }
      }
      public ByteString
          getOaidBytes() {
        Object ref = oaid_;
        if (ref instanceof String) {
          ByteString b = 
              ByteString.copyFromUtf8((String) ref);
          oaid_ = b;
          return b;
        } else {
          return (ByteString) ref;
        }
      }
      public Builder setOaid(
          String value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000100;
        oaid_ = value;
        onChanged();
        return this;
      }
      public Builder clearOaid() {
        bitField0_ = (bitField0_ & ~0x00000100);
        oaid_ = getDefaultInstance().getOaid();
        onChanged();
        return this;
      }
      public Builder setOaidBytes(
          ByteString value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000100;
        oaid_ = value;
        onChanged();
        return this;
      }
      
      // optional string deviceNo = 10;
      private Object deviceNo_ = "";
      public boolean hasDeviceNo() {
        return ((bitField0_ & 0x00000200) == 0x00000200);
      }
      public String getDeviceNo() {
        Object ref = deviceNo_;
        if (!(ref instanceof String)) {
          ByteString bs = (ByteString) ref;
          String s = bs.toStringUtf8();
          if (bs.isValidUtf8()) {
            deviceNo_ = s;
          }
          return s;
        } else {
          return (String) ref;
        }
      }
      public ByteString
          getDeviceNoBytes() {
        Object ref = deviceNo_;
        if (ref instanceof String) {
          ByteString b = 
              ByteString.copyFromUtf8((String) ref);
          deviceNo_ = b;
          return b;
        } else {
          return (ByteString) ref;
        }
      }
      public Builder setDeviceNo(
          String value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000200;
        deviceNo_ = value;
        onChanged();
        return this;
      }
      public Builder clearDeviceNo() {
        bitField0_ = (bitField0_ & ~0x00000200);
        deviceNo_ = getDefaultInstance().getDeviceNo();
        onChanged();
        return this;
      }
      public Builder setDeviceNoBytes(
          ByteString value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000200;
        deviceNo_ = value;
        onChanged();
        return this;
      }
      
      // optional string ua = 11;
      private Object ua_ = "";
      public boolean hasUa() {
        return ((bitField0_ & 0x00000400) == 0x00000400);
      }
      public String getUa() {
        Object ref = ua_;
        if (!(ref instanceof String)) {
          ByteString bs = (ByteString) ref;
          String s = bs.toStringUtf8();
          if (bs.isValidUtf8()) {
            ua_ = s;
          }
          return s;
        } else {
          return (String) ref;
        }
      }
      public ByteString
          getUaBytes() {
        Object ref = ua_;
        if (ref instanceof String) {
          ByteString b = 
              ByteString.copyFromUtf8((String) ref);
          ua_ = b;
          return b;
        } else {
          return (ByteString) ref;
        }
      }
      public Builder setUa(
          String value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000400;
        ua_ = value;
        onChanged();
        return this;
      }
      public Builder clearUa() {
        bitField0_ = (bitField0_ & ~0x00000400);
        ua_ = getDefaultInstance().getUa();
        onChanged();
        return this;
      }
      public Builder setUaBytes(
          ByteString value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000400;
        ua_ = value;
        onChanged();
        return this;
      }
      
      // optional string devAppId = 12;
      private Object devAppId_ = "";
      public boolean hasDevAppId() {
        return ((bitField0_ & 0x00000800) == 0x00000800);
      }
      public String getDevAppId() {
        Object ref = devAppId_;
        if (!(ref instanceof String)) {
          ByteString bs = (ByteString) ref;
          String s = bs.toStringUtf8();
          if (bs.isValidUtf8()) {
            devAppId_ = s;
          }
          return s;
        } else {
          return (String) ref;
        }
      }
      public ByteString
          getDevAppIdBytes() {
        Object ref = devAppId_;
        if (ref instanceof String) {
          ByteString b = 
              ByteString.copyFromUtf8((String) ref);
          devAppId_ = b;
          return b;
        } else {
          return (ByteString) ref;
        }
      }
      public Builder setDevAppId(
          String value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000800;
        devAppId_ = value;
        onChanged();
        return this;
      }
      public Builder clearDevAppId() {
        bitField0_ = (bitField0_ & ~0x00000800);
        devAppId_ = getDefaultInstance().getDevAppId();
        onChanged();
        return this;
      }
      public Builder setDevAppIdBytes(
          ByteString value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000800;
        devAppId_ = value;
        onChanged();
        return this;
      }
      
      // optional string channel = 13;
      private Object channel_ = "";
      public boolean hasChannel() {
        return ((bitField0_ & 0x00001000) == 0x00001000);
      }
      public String getChannel() {
        Object ref = channel_;
        if (!(ref instanceof String)) {
          ByteString bs = (ByteString) ref;
          String s = bs.toStringUtf8();
          if (bs.isValidUtf8()) {
            channel_ = s;
          }
          return s;
        } else {
          return (String) ref;
        }
      }
      public ByteString
          getChannelBytes() {
        Object ref = channel_;
        if (ref instanceof String) {
          ByteString b = 
              ByteString.copyFromUtf8((String) ref);
          channel_ = b;
          return b;
        } else {
          return (ByteString) ref;
        }
      }
      public Builder setChannel(
          String value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00001000;
        channel_ = value;
        onChanged();
        return this;
      }
      public Builder clearChannel() {
        bitField0_ = (bitField0_ & ~0x00001000);
        channel_ = getDefaultInstance().getChannel();
        onChanged();
        return this;
      }
      public Builder setChannelBytes(
          ByteString value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00001000;
        channel_ = value;
        onChanged();
        return this;
      }
      
      // optional string sdkVersion = 14;
      private Object sdkVersion_ = "";
      public boolean hasSdkVersion() {
        return ((bitField0_ & 0x00002000) == 0x00002000);
      }
      public String getSdkVersion() {
        Object ref = sdkVersion_;
        if (!(ref instanceof String)) {
          ByteString bs = (ByteString) ref;
          String s = bs.toStringUtf8();
          if (bs.isValidUtf8()) {
            sdkVersion_ = s;
          }
          return s;
        } else {
          return (String) ref;
        }
      }
      public ByteString
          getSdkVersionBytes() {
        Object ref = sdkVersion_;
        if (ref instanceof String) {
          ByteString b = 
              ByteString.copyFromUtf8((String) ref);
          sdkVersion_ = b;
          return b;
        } else {
          return (ByteString) ref;
        }
      }
      public Builder setSdkVersion(
          String value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00002000;
        sdkVersion_ = value;
        onChanged();
        return this;
      }
      public Builder clearSdkVersion() {
        bitField0_ = (bitField0_ & ~0x00002000);
        sdkVersion_ = getDefaultInstance().getSdkVersion();
        onChanged();
        return this;
      }
      public Builder setSdkVersionBytes(
          ByteString value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00002000;
        sdkVersion_ = value;
        onChanged();
        return this;
      }
      
      // optional bool isSingleSdk = 15;
      private boolean isSingleSdk_ ;
      public boolean hasIsSingleSdk() {
        return ((bitField0_ & 0x00004000) == 0x00004000);
      }
      public boolean getIsSingleSdk() {
        return isSingleSdk_;
      }
      public Builder setIsSingleSdk(boolean value) {
        bitField0_ |= 0x00004000;
        isSingleSdk_ = value;
        onChanged();
        return this;
      }
      public Builder clearIsSingleSdk() {
        bitField0_ = (bitField0_ & ~0x00004000);
        isSingleSdk_ = false;
        onChanged();
        return this;
      }
      
      // optional uint32 visitor = 16;
      private int visitor_ ;
      public boolean hasVisitor() {
        return ((bitField0_ & 0x00008000) == 0x00008000);
      }
      public int getVisitor() {
        return visitor_;
      }
      /**
       * Any int is accepted; writeUInt32 sends its bit pattern as an unsigned varint, so -1 goes
       * out as 4294967295 in 5 bytes.
       */
      public Builder setVisitor(int value) {
        bitField0_ |= 0x00008000;
        visitor_ = value;
        onChanged();
        return this;
      }
      public Builder clearVisitor() {
        bitField0_ = (bitField0_ & ~0x00008000);
        visitor_ = 0;
        onChanged();
        return this;
      }
      
      // optional bool isForceRealName = 17;
      private boolean isForceRealName_ ;
      public boolean hasIsForceRealName() {
        return ((bitField0_ & 0x00010000) == 0x00010000);
      }
      public boolean getIsForceRealName() {
        return isForceRealName_;
      }
      public Builder setIsForceRealName(boolean value) {
        bitField0_ |= 0x00010000;
        isForceRealName_ = value;
        onChanged();
        return this;
      }
      public Builder clearIsForceRealName() {
        bitField0_ = (bitField0_ & ~0x00010000);
        isForceRealName_ = false;
        onChanged();
        return this;
      }
      
      // optional uint64 clientTimeStamp = 18;
      private long clientTimeStamp_ ;
      public boolean hasClientTimeStamp() {
        return ((bitField0_ & 0x00020000) == 0x00020000);
      }
      public long getClientTimeStamp() {
        return clientTimeStamp_;
      }
      /**
       * Accepts any long; a negative value is written as its unsigned 64-bit pattern, taking 10
       * bytes.
       */
      public Builder setClientTimeStamp(long value) {
        bitField0_ |= 0x00020000;
        clientTimeStamp_ = value;
        onChanged();
        return this;
      }
      public Builder clearClientTimeStamp() {
        bitField0_ = (bitField0_ & ~0x00020000);
        clientTimeStamp_ = 0L;
        onChanged();
        return this;
      }
      
      // @@protoc_insertion_point(builder_scope:com.xiaomi.gamecenter.sdk.anti.core.proto.TimeReportReq)
    }
    
    static {
      // Runs once when the class loads, so getDefaultInstance never returns null; initFields fills
      // the defaults because the constructor used here skips them.
      defaultInstance = new TimeReportReq(true);
      defaultInstance.initFields();
    }
    
    // @@protoc_insertion_point(class_scope:com.xiaomi.gamecenter.sdk.anti.core.proto.TimeReportReq)
  }
  
  // Read view of the response shared by TimeReportRsp and its Builder; only retCode is required,
  // and the four others may each be absent.
  public interface TimeReportRspOrBuilder extends MessageOrBuilder {
    boolean hasRetCode();
    int getRetCode();

    boolean hasServerTimeStamp();
    long getServerTimeStamp();

    boolean hasLeftMillis();
    long getLeftMillis();

    boolean hasTotalMillis();
    long getTotalMillis();

    boolean hasLimitType();
    int getLimitType();
  }
  // Immutable response message with five numeric fields and no text fields, so no
  // String/ByteString caching is involved; otherwise it is built, parsed and serialized the same
  // way as the request.
  public static final class TimeReportRsp extends
      GeneratedMessage implements TimeReportRspOrBuilder {
    private TimeReportRsp(GeneratedMessage.Builder<?> builder) {
      super(builder);
      this.unknownFields = builder.getUnknownFields();
    }
    private TimeReportRsp(boolean noInit) { this.unknownFields = UnknownFieldSet.getDefaultInstance(); }
    
    private static final TimeReportRsp defaultInstance;
    public static TimeReportRsp getDefaultInstance() {
      return defaultInstance;
    }
    
    public TimeReportRsp getDefaultInstanceForType() {
      return defaultInstance;
    }
    
    private final UnknownFieldSet unknownFields;
    @Override
    public final UnknownFieldSet
        getUnknownFields() {
      return this.unknownFields;
    }
    /**
     * Same tag loop as the request's constructor, over five known tags; anything else is kept as
     * an unknown field.
     */
    private TimeReportRsp(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      initFields();
      int mutable_bitField0_ = 0;
      UnknownFieldSet.Builder unknownFields =
          UnknownFieldSet.newBuilder();
      try {
        boolean done = false;
        while (!done) {
          int tag = input.readTag();
          switch (tag) {
            case 0:
              done = true;
              break;
            default: {
              if (!parseUnknownField(input, unknownFields,
                                     extensionRegistry, tag)) {
                done = true;
              }
              break;
            }
            // Tag 8 is field 1 as a varint (1 << 3 | 0); retCode is a signed int32, read with
            // readInt32.
            case 8: {
              bitField0_ |= 0x00000001;
              retCode_ = input.readInt32();
              break;
            }
            case 16: {
              bitField0_ |= 0x00000002;
              serverTimeStamp_ = input.readUInt64();
              break;
            }
            // Tag 24 is field 3 (3 << 3 | 0); a value above Long.MAX_VALUE appears as a negative
            // long.
            case 24: {
              bitField0_ |= 0x00000004;
              leftMillis_ = input.readUInt64();
              break;
            }
            case 32: {
              bitField0_ |= 0x00000008;
              totalMillis_ = input.readUInt64();
              break;
            }
            // Tag 40 is field 5 (5 << 3 | 0); limitType is signed like retCode.
            case 40: {
              bitField0_ |= 0x00000010;
              limitType_ = input.readInt32();
              break;
            }
          }
        }
      } catch (InvalidProtocolBufferException e) {
        throw e.setUnfinishedMessage(this);
      } catch (IOException e) {
        throw new InvalidProtocolBufferException(
            e.getMessage()).setUnfinishedMessage(this);
      } finally {
        this.unknownFields = unknownFields.build();
        makeExtensionsImmutable();
      }
    }
    public static final Descriptor
        getDescriptor() {
      return internal_static_com_xiaomi_gamecenter_sdk_anti_core_proto_TimeReportRsp_descriptor;
    }
    
    protected FieldAccessorTable
        internalGetFieldAccessorTable() {
      return internal_static_com_xiaomi_gamecenter_sdk_anti_core_proto_TimeReportRsp_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              TimeReportRsp.class, Builder.class);
    }
    
    public static Parser<TimeReportRsp> PARSER =
        new AbstractParser<TimeReportRsp>() {
      public TimeReportRsp parsePartialFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException {
        return new TimeReportRsp(input, extensionRegistry);
      }
    };
    
    @Override
    public Parser<TimeReportRsp> getParserForType() {
      return PARSER;
    }
    
    /**
     * Presence bits 0x1 through 0x10 stand for fields 1 through 5, in field-number order.
     */
    private int bitField0_;
    // required int32 retCode = 1;
    public static final int RETCODE_FIELD_NUMBER = 1;
    private int retCode_;
    public boolean hasRetCode() {
      return ((bitField0_ & 0x00000001) == 0x00000001);
    }
    public int getRetCode() {
      return retCode_;
    }
    
    // optional uint64 serverTimeStamp = 2;
    public static final int SERVERTIMESTAMP_FIELD_NUMBER = 2;
    private long serverTimeStamp_;
    public boolean hasServerTimeStamp() {
      return ((bitField0_ & 0x00000002) == 0x00000002);
    }
    public long getServerTimeStamp() {
      return serverTimeStamp_;
    }
    
    // optional uint64 leftMillis = 3;
    public static final int LEFTMILLIS_FIELD_NUMBER = 3;
    private long leftMillis_;
    public boolean hasLeftMillis() {
      return ((bitField0_ & 0x00000004) == 0x00000004);
    }
    public long getLeftMillis() {
      return leftMillis_;
    }
    
    // optional uint64 totalMillis = 4;
    public static final int TOTALMILLIS_FIELD_NUMBER = 4;
    private long totalMillis_;
    public boolean hasTotalMillis() {
      return ((bitField0_ & 0x00000008) == 0x00000008);
    }
    public long getTotalMillis() {
      return totalMillis_;
    }
    
    // optional int32 limitType = 5;
    public static final int LIMITTYPE_FIELD_NUMBER = 5;
    private int limitType_;
    public boolean hasLimitType() {
      return ((bitField0_ & 0x00000010) == 0x00000010);
    }
    public int getLimitType() {
      return limitType_;
    }
    
    private void initFields() {
      retCode_ = 0;
      serverTimeStamp_ = 0L;
      leftMillis_ = 0L;
      totalMillis_ = 0L;
      limitType_ = 0;
    }
    private byte memoizedIsInitialized = -1;
    public final boolean isInitialized() {
      byte isInitialized = memoizedIsInitialized;
      if (isInitialized == 1) return true;
      if (isInitialized == 0) return false;
    
      // retCode is the only required field, so a response carrying just a return code still
      // passes.
      if (!hasRetCode()) {
        memoizedIsInitialized = 0;
        return false;
      }
      memoizedIsInitialized = 1;
      return true;
    }
    
    public void writeTo(CodedOutputStream output)
                        throws IOException {
      // Computing the size first fills memoizedSerializedSize; the writes below do not use the
      // returned number.
      getSerializedSize();
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        // writeInt32 sign-extends negative values, so a negative retCode takes 10 value bytes on
        // the wire.
        output.writeInt32(1, retCode_);
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        output.writeUInt64(2, serverTimeStamp_);
      }
      if (((bitField0_ & 0x00000004) == 0x00000004)) {
        output.writeUInt64(3, leftMillis_);
      }
      if (((bitField0_ & 0x00000008) == 0x00000008)) {
        output.writeUInt64(4, totalMillis_);
      }
      if (((bitField0_ & 0x00000010) == 0x00000010)) {
        output.writeInt32(5, limitType_);
      }
      getUnknownFields().writeTo(output);
    }
    
    private int memoizedSerializedSize = -1;
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;
    
      size = 0;
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        // computeInt32Size mirrors writeInt32: retCode 0 adds 1 + 1 = 2 bytes, while retCode -1
        // adds 1 + 10 = 11.
        size += CodedOutputStream
          .computeInt32Size(1, retCode_);
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        size += CodedOutputStream
          .computeUInt64Size(2, serverTimeStamp_);
      }
      if (((bitField0_ & 0x00000004) == 0x00000004)) {
        size += CodedOutputStream
          .computeUInt64Size(3, leftMillis_);
      }
      if (((bitField0_ & 0x00000008) == 0x00000008)) {
        size += CodedOutputStream
          .computeUInt64Size(4, totalMillis_);
      }
      if (((bitField0_ & 0x00000010) == 0x00000010)) {
        size += CodedOutputStream
          .computeInt32Size(5, limitType_);
      }
      size += getUnknownFields().getSerializedSize();
      memoizedSerializedSize = size;
      return size;
    }
    
    private static final long serialVersionUID = 0L;
    @Override
    protected Object writeReplace()
        throws ObjectStreamException {
      return super.writeReplace();
    }
    
    /**
     * Every overload goes through PARSER, so input without retCode is rejected with an
     * InvalidProtocolBufferException.
     */
    public static TimeReportRsp parseFrom(
        ByteString data)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static TimeReportRsp parseFrom(
        ByteString data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static TimeReportRsp parseFrom(byte[] data)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static TimeReportRsp parseFrom(
        byte[] data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static TimeReportRsp parseFrom(InputStream input)
        throws IOException {
      return PARSER.parseFrom(input);
    }
    public static TimeReportRsp parseFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return PARSER.parseFrom(input, extensionRegistry);
    }
    /**
     * Reads a length-prefixed response; the stream being at its end yields null rather than an
     * exception.
     */
    public static TimeReportRsp parseDelimitedFrom(InputStream input)
        throws IOException {
      return PARSER.parseDelimitedFrom(input);
    }
    public static TimeReportRsp parseDelimitedFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return PARSER.parseDelimitedFrom(input, extensionRegistry);
    }
    public static TimeReportRsp parseFrom(
        CodedInputStream input)
        throws IOException {
      return PARSER.parseFrom(input);
    }
    public static TimeReportRsp parseFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return PARSER.parseFrom(input, extensionRegistry);
    }
    
    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    public static Builder newBuilder(TimeReportRsp prototype) {
      return newBuilder().mergeFrom(prototype);
    }
    public Builder toBuilder() { return newBuilder(this); }
    
    @Override
    protected Builder newBuilderForType(
        BuilderParent parent) {
      Builder builder = new Builder(parent);
      return builder;
    }
    /**
     * Mutable counterpart of TimeReportRsp; every field is numeric, so setters take primitives and
     * need no null checks.
     */
    public static final class Builder extends
        GeneratedMessage.Builder<Builder>
       implements TimeReportRspOrBuilder {
      public static final Descriptor
          getDescriptor() {
        return internal_static_com_xiaomi_gamecenter_sdk_anti_core_proto_TimeReportRsp_descriptor;
      }
      
      protected FieldAccessorTable
          internalGetFieldAccessorTable() {
        return internal_static_com_xiaomi_gamecenter_sdk_anti_core_proto_TimeReportRsp_fieldAccessorTable
            .ensureFieldAccessorsInitialized(
                TimeReportRsp.class, Builder.class);
      }
      
      // Construct using com.xiaomi.gamecenter.sdk.anti.core.proto.AntiAddiction.TimeReportRsp.newBuilder()
      private Builder() {
        maybeForceBuilderInitialization();
      }
      
      private Builder(
          BuilderParent parent) {
        super(parent);
        maybeForceBuilderInitialization();
      }
      private void maybeForceBuilderInitialization() {
        if (GeneratedMessage.alwaysUseFieldBuilders) {
        }
      }
      private static Builder create() {
        return new Builder();
      }
      
      /**
       * Returns all five fields to 0 and clears their bits, matching a newly created Builder.
       */
      public Builder clear() {
        super.clear();
        retCode_ = 0;
        bitField0_ = (bitField0_ & ~0x00000001);
        serverTimeStamp_ = 0L;
        bitField0_ = (bitField0_ & ~0x00000002);
        leftMillis_ = 0L;
        bitField0_ = (bitField0_ & ~0x00000004);
        totalMillis_ = 0L;
        bitField0_ = (bitField0_ & ~0x00000008);
        limitType_ = 0;
        bitField0_ = (bitField0_ & ~0x00000010);
        return this;
      }
      
      public Builder clone() {
        return create().mergeFrom(buildPartial());
      }
      
      public Descriptor
          getDescriptorForType() {
        return internal_static_com_xiaomi_gamecenter_sdk_anti_core_proto_TimeReportRsp_descriptor;
      }
      
      public TimeReportRsp getDefaultInstanceForType() {
        return TimeReportRsp.getDefaultInstance();
      }
      
      /**
       * Fails with an UninitializedMessageException when retCode is unset, even if every other
       * field is present.
       */
      public TimeReportRsp build() {
        TimeReportRsp result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }
      
      /**
       * Copies values and presence as in the request's builder; for example, bitField0_ 0x3 yields
       * a response with retCode and serverTimeStamp present and the other three unset.
       */
      public TimeReportRsp buildPartial() {
        TimeReportRsp result = new TimeReportRsp(this);
        int from_bitField0_ = bitField0_;
        int to_bitField0_ = 0;
        if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
          to_bitField0_ |= 0x00000001;
        }
        result.retCode_ = retCode_;
        if (((from_bitField0_ & 0x00000002) == 0x00000002)) {
          to_bitField0_ |= 0x00000002;
        }
        result.serverTimeStamp_ = serverTimeStamp_;
        if (((from_bitField0_ & 0x00000004) == 0x00000004)) {
          to_bitField0_ |= 0x00000004;
        }
        result.leftMillis_ = leftMillis_;
        if (((from_bitField0_ & 0x00000008) == 0x00000008)) {
          to_bitField0_ |= 0x00000008;
        }
        result.totalMillis_ = totalMillis_;
        if (((from_bitField0_ & 0x00000010) == 0x00000010)) {
          to_bitField0_ |= 0x00000010;
        }
        result.limitType_ = limitType_;
        result.bitField0_ = to_bitField0_;
        onBuilt();
        return result;
      }
      
      public Builder mergeFrom(Message other) {
        if (other instanceof TimeReportRsp) {
          return mergeFrom((TimeReportRsp)other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }
      
      /**
       * All five fields are primitives, so each one present in other is copied through its public
       * setter, which also calls onChanged.
       */
      public Builder mergeFrom(TimeReportRsp other) {
        if (other == TimeReportRsp.getDefaultInstance()) return this;
        if (other.hasRetCode()) {
          setRetCode(other.getRetCode());
        }
        if (other.hasServerTimeStamp()) {
          setServerTimeStamp(other.getServerTimeStamp());
        }
        if (other.hasLeftMillis()) {
          setLeftMillis(other.getLeftMillis());
        }
        if (other.hasTotalMillis()) {
          setTotalMillis(other.getTotalMillis());
        }
        if (other.hasLimitType()) {
          setLimitType(other.getLimitType());
        }
        this.mergeUnknownFields(other.getUnknownFields());
        return this;
      }
      
      public final boolean isInitialized() {
        if (!hasRetCode()) {
          
          return false;
        }
        return true;
      }
      
      /**
       * Merges whatever the parser read, even a partial response attached to an exception, before
       * rethrowing that exception.
       */
      public Builder mergeFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws IOException {
        TimeReportRsp parsedMessage = null;
        try {
          parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
        } catch (InvalidProtocolBufferException e) {
          parsedMessage = (TimeReportRsp) e.getUnfinishedMessage();
          throw e;
        } finally {
          if (parsedMessage != null) {
            mergeFrom(parsedMessage);
          }
        }
        return this;
      }
      private int bitField0_;
      
      // required int32 retCode = 1;
      private int retCode_ ;
      public boolean hasRetCode() {
        return ((bitField0_ & 0x00000001) == 0x00000001);
      }
      public int getRetCode() {
        return retCode_;
      }
      /**
       * Any int is accepted, negative included; see the size note above for the wire cost of
       * negative values.
       */
      public Builder setRetCode(int value) {
        bitField0_ |= 0x00000001;
        retCode_ = value;
        onChanged();
        return this;
      }
      public Builder clearRetCode() {
        bitField0_ = (bitField0_ & ~0x00000001);
        retCode_ = 0;
        onChanged();
        return this;
      }
      
      // optional uint64 serverTimeStamp = 2;
      private long serverTimeStamp_ ;
      public boolean hasServerTimeStamp() {
        return ((bitField0_ & 0x00000002) == 0x00000002);
      }
      public long getServerTimeStamp() {
        return serverTimeStamp_;
      }
      public Builder setServerTimeStamp(long value) {
        bitField0_ |= 0x00000002;
        serverTimeStamp_ = value;
        onChanged();
        return this;
      }
      public Builder clearServerTimeStamp() {
        bitField0_ = (bitField0_ & ~0x00000002);
        serverTimeStamp_ = 0L;
        onChanged();
        return this;
      }
      
      // optional uint64 leftMillis = 3;
      private long leftMillis_ ;
      public boolean hasLeftMillis() {
        return ((bitField0_ & 0x00000004) == 0x00000004);
      }
      public long getLeftMillis() {
        return leftMillis_;
      }
      /**
       * The value is stored as given; nothing here relates leftMillis to totalMillis or checks
       * that one is within the other.
       */
      public Builder setLeftMillis(long value) {
        bitField0_ |= 0x00000004;
        leftMillis_ = value;
        onChanged();
        return this;
      }
      public Builder clearLeftMillis() {
        bitField0_ = (bitField0_ & ~0x00000004);
        leftMillis_ = 0L;
        onChanged();
        return this;
      }
      
      // optional uint64 totalMillis = 4;
      private long totalMillis_ ;
      public boolean hasTotalMillis() {
        return ((bitField0_ & 0x00000008) == 0x00000008);
      }
      public long getTotalMillis() {
        return totalMillis_;
      }
      public Builder setTotalMillis(long value) {
        bitField0_ |= 0x00000008;
        totalMillis_ = value;
        onChanged();
        return this;
      }
      public Builder clearTotalMillis() {
        bitField0_ = (bitField0_ & ~0x00000008);
        totalMillis_ = 0L;
        onChanged();
        return this;
      }
      
      // optional int32 limitType = 5;
      private int limitType_ ;
      public boolean hasLimitType() {
        return ((bitField0_ & 0x00000010) == 0x00000010);
      }
      public int getLimitType() {
        return limitType_;
      }
      public Builder setLimitType(int value) {
        bitField0_ |= 0x00000010;
        limitType_ = value;
        onChanged();
        return this;
      }
      public Builder clearLimitType() {
        bitField0_ = (bitField0_ & ~0x00000010);
        limitType_ = 0;
        onChanged();
        return this;
      }
      
      // @@protoc_insertion_point(builder_scope:com.xiaomi.gamecenter.sdk.anti.core.proto.TimeReportRsp)
    }
    
    static {
      // Builds the shared empty response once at class load, with all fields 0 and no presence
      // bits.
      defaultInstance = new TimeReportRsp(true);
      defaultInstance.initFields();
    }
    
    // @@protoc_insertion_point(class_scope:com.xiaomi.gamecenter.sdk.anti.core.proto.TimeReportRsp)
  }
  
  // Assigned once in the static block below from the file descriptor's first message type.
  private static final Descriptor
    internal_static_com_xiaomi_gamecenter_sdk_anti_core_proto_TimeReportReq_descriptor;
  // Not final because it is assigned in the static block after the descriptors exist; both message
  // classes read it through internalGetFieldAccessorTable.
  private static
    FieldAccessorTable internal_static_com_xiaomi_gamecenter_sdk_anti_core_proto_TimeReportReq_fieldAccessorTable;
  private static final Descriptor
    internal_static_com_xiaomi_gamecenter_sdk_anti_core_proto_TimeReportRsp_descriptor;
  private static
    FieldAccessorTable internal_static_com_xiaomi_gamecenter_sdk_anti_core_proto_TimeReportRsp_fieldAccessorTable;
  
  // Returns the file descriptor captured by the assigner in the static block.
  public static FileDescriptor
      getDescriptor() {
    return descriptor;
  }
  // Set from inside the assigner callback, which is why it cannot be final.
  private static FileDescriptor descriptor;
  static {
    // The serialized descriptor of the .proto file, split across string constants and rejoined by
    // internalBuildGeneratedFileFrom; editing any character changes the schema that reflection and
    // the accessor tables see.
    String[] descriptorData = {
      "\n\023AntiAddiction.proto\022)com.xiaomi.gamecen" +
      "ter.sdk.anti.core.proto\"\332\002\n\rTimeReportRe" +
      "q\022\027\n\017serverTimeStamp\030\001 \002(\004\022\021\n\tdeltaTime\030" +
      "\002 \002(\004\022\023\n\013packageName\030\003 \002(\t\022\014\n\004fuid\030\004 \001(\004" +
      "\022\023\n\013openSession\030\005 \001(\t\022\016\n\006openId\030\006 \001(\t\022\014\n" +
      "\004imei\030\007 \001(\t\022\014\n\004imsi\030\010 \001(\t\022\014\n\004oaid\030\t \001(\t" +
      "\022\020\n\010deviceNo\030\n \001(\t\022\n\n\002ua\030\013 \001(\t\022\020\n\010devAppI" +
      "d\030\014 \001(\t\022\017\n\007channel\030\r \001(\t\022\022\n\nsdkVersion\030\016" +
      " \001(\t\022\023\n\013isSingleSdk\030\017 \001(\010\022\017\n\007visitor\030\020 \001" +
      "(\r\022\027\n\017isForceRealName\030\021 \001(\010\022\027\n\017clientTi",
      "meStamp\030\022 \001(\004\"u\n\rTimeReportRsp\022\017\n\007retCod" +
      "e\030\001 \002(\005\022\027\n\017serverTimeStamp\030\002 \001(\004\022\022\n\nlef" +
      "tMillis\030\003 \001(\004\022\023\n\013totalMillis\030\004 \001(\004\022\021\n\tli" +
      "mitType\030\005 \001(\005B:\n)com.xiaomi.gamecenter.s" +
      "dk.anti.core.protoB\rAntiAddiction"
    };
    // The library calls this with the built descriptor; storing it here is what makes
    // getDescriptor non-null, and returning null signals that no extensions need registering.
    InternalDescriptorAssigner assigner =
      new InternalDescriptorAssigner() {
        public ExtensionRegistry assignDescriptors(
            FileDescriptor root) {
          descriptor = root;
          return null;
        }
      };
    // The empty array means this schema imports no other descriptor files.
    FileDescriptor
      .internalBuildGeneratedFileFrom(descriptorData,
        new FileDescriptor[] {
        }, assigner);
    // Message types are indexed in declaration order, so index 0 must stay the request and index 1
    // the response.
    internal_static_com_xiaomi_gamecenter_sdk_anti_core_proto_TimeReportReq_descriptor =
      getDescriptor().getMessageTypes().get(0);
    // Each name is the camel-case field name that FieldAccessorTable combines with get, set, has
    // and clear to find the matching methods; the list must follow the descriptor's field order,
    // ServerTimeStamp first through ClientTimeStamp.
    internal_static_com_xiaomi_gamecenter_sdk_anti_core_proto_TimeReportReq_fieldAccessorTable = new
      FieldAccessorTable(
        internal_static_com_xiaomi_gamecenter_sdk_anti_core_proto_TimeReportReq_descriptor,
        new String[] { "ServerTimeStamp", "DeltaTime", "PackageName", "Fuid", "OpenSession", "OpenId", "Imei", "Imsi", "Oaid", "DeviceNo", "Ua", "DevAppId", "Channel", "SdkVersion", "IsSingleSdk", "Visitor", "IsForceRealName", "ClientTimeStamp", });
    // Index 1 is the response type declared second in the descriptor.
    internal_static_com_xiaomi_gamecenter_sdk_anti_core_proto_TimeReportRsp_descriptor =
      getDescriptor().getMessageTypes().get(1);
    // Five accessor names, one per response field, in field-number order from RetCode to
    // LimitType.
    internal_static_com_xiaomi_gamecenter_sdk_anti_core_proto_TimeReportRsp_fieldAccessorTable = new
      FieldAccessorTable(
        internal_static_com_xiaomi_gamecenter_sdk_anti_core_proto_TimeReportRsp_descriptor,
        new String[] { "RetCode", "ServerTimeStamp", "LeftMillis", "TotalMillis", "LimitType", });
  }
}
