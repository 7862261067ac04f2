/*
 * Defines a nano protobuf message with two string fields (numbers 1 and 2) and two int fields (3
 * and 4), whose unset states are an empty string and -1. reset seeds these defaults. writeTo and
 * computeSerializedSize both skip any field still at its default, so they must test the same
 * conditions or the reported size will not match the bytes written. mergeFrom reads tag by tag and
 * passes the int fields through validateStatus. It keeps rejected values as unknown fields, which
 * super.writeTo emits again.
 */
package com.google.android.lens.data.availability.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;

/**
 * Lens Availability Proto.
 */
public abstract class LensAvailabilityProto {
  /**
   * Represents the availability of Lens.
   */
  public static final class LensAvailability extends ExtendableMessageNano<LensAvailability>
      implements Cloneable {

    public String locale;

    public String packageName;

    /**
     * -1 marks status as unset, so writeTo never emits it, and validateStatus also accepts it.
     */
    public int status;

    public int reason;

    public LensAvailability() {
      reset();
    }

    public LensAvailability reset() {
      locale = "";
      packageName = "";
      status = -1;
      reason = -1;
      unknownFieldData = null;
      // A negative value marks the serialized size as not yet computed, so a later size query
      // recomputes it.
      cachedSize = -1;
      return this;
    }

    public LensAvailability copy() {
      try {
        return (LensAvailability) super.clone();
      } catch (CloneNotSupportedException e) {
        // This cannot happen in practice because the class implements Cloneable.
        throw new AssertionError(e);
      }
    }

    @Override
    public LensAvailability clone() {
      return copy();
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output)
        throws java.io.IOException {
      if (locale != null && !locale.equals("")) {
        output.writeString(1, locale);
      }
      if (packageName != null && !packageName.equals("")) {
        output.writeString(2, packageName);
      }
      if (status != -1) {
        output.writeInt32(3, status);
      }
      if (reason != -1) {
        output.writeInt32(4, reason);
      }
      super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if (locale != null && !locale.equals("")) {
        size += CodedOutputByteBufferNano.computeStringSize(1, locale);
      }
      if (packageName != null && !packageName.equals("")) {
        size += CodedOutputByteBufferNano.computeStringSize(2, packageName);
      }
      if (status != -1) {
        size += CodedOutputByteBufferNano.computeInt32Size(3, status);
      }
      if (reason != -1) {
        size += CodedOutputByteBufferNano.computeInt32Size(4, reason);
      }
      return size;
    }

    @Override
    public LensAvailability mergeFrom(CodedInputByteBufferNano input)
        throws java.io.IOException {
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          // Tag 0 means the input is exhausted.
          case 0:
            return this;
          default:
            if (!storeUnknownField(input, tag)) {
              return this;
            }
            break;
          // Each tag is the field number times 8 plus the wire type. So 10 is field 1,
          // length-delimited (1*8+2), and 24 is field 3, varint (3*8+0).
          case 10:
            {
              locale = input.readString();
              break;
            }
          case 18:
            {
              packageName = input.readString();
              break;
            }
          case 24:
            {
              // The position is saved before reading so that a rejected value, e.g. 9, can be
              // rewound and kept byte for byte as an unknown field. In that case status keeps its
              // previous value.
              int value = input.getPosition();
              try {
                status = validateStatus(input.readInt32());
              } catch (IllegalArgumentException e) {
                input.rewindToPosition(value);
                storeUnknownField(input, tag);
              }
              break;
            }
          case 32:
            {
              int value = input.getPosition();
              try {
                // reason goes through the same validateStatus check, so it accepts the same -1..6
                // range as status.
                reason = validateStatus(input.readInt32());
              } catch (IllegalArgumentException e) {
                input.rewindToPosition(value);
                storeUnknownField(input, tag);
              }
              break;
            }
        }
      }
    }

    /**
     * Returns the value unchanged when it lies in -1..6 inclusive, and throws
     * IllegalArgumentException otherwise.
     */
    public static int validateStatus(int value) {
      switch (value) {
        case -1:
        case 0:
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
          return value;
        default:
          throw new IllegalArgumentException(
              new StringBuilder(54)
                  .append(value)
                  .append(" is not a valid enum LensAvailabilityStatus")
                  .toString());
      }
    }
  }
}
