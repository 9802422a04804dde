/*
 * Compares lists while ignoring order, and converts Serializable objects to and from bytes with
 * Java object streams; bytesToSerializable reads the format that serializableToBytes writes. Both
 * conversions print IO failures and return null instead of throwing.
 */
package com.rr.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.List;

/**
 * Small collection of utility methods.
 */
public class MemoryUtils
{

    /**
     * Checks the equality of two lists.
     * 
     * @param one
     *            - the first list in the comparison.
     * @param other
     *            - the second list.
     */
    public static <T> boolean equals(List<T> one, List<T> other)
    {
        // The size check is needed because the contains loop alone only proves that other covers
        // one.
        if(one.size() != other.size()) {
            return false;
        }
        // Order is ignored but counts are not: [a, a, b] equals [a, b, b], since the sizes match
        // and each element of one appears in other. Each contains call is a linear scan, so the
        // loop is quadratic.
        for(T element : one) {
            if(other.contains(element) == false)
                return false;
        }
        return true;
    }


    /**
     * Converts the given Serializable object into bytes.
     */
    public static byte[] serializableToBytes(Serializable serializable)
    {
        byte[] bytes = null;
        try {
            ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();
            ObjectOutput objectOutput = new ObjectOutputStream(arrayOutputStream);
            objectOutput.writeObject(serializable);
            // Flushing pushes the object stream's buffered bytes into the array before toByteArray
            // reads it.
            objectOutput.flush();
            bytes = arrayOutputStream.toByteArray();
            arrayOutputStream.close();
        }
        catch(IOException ioe) {
            ioe.printStackTrace();
            return null;
        }

        return bytes;
    }


    public static Serializable bytesToSerializable(byte[] bytes)
    {
        Serializable serializable = null;
        try {
            ByteArrayInputStream arrayInputStream = new ByteArrayInputStream(bytes);
            ObjectInput objectInput = new ObjectInputStream(arrayInputStream);
            // A ClassNotFoundException, or bytes that do not start with a stream header, also ends
            // in null after the stack trace.
            serializable = (Serializable)objectInput.readObject();
            arrayInputStream.close();
        }
        catch(IOException e) {
            e.printStackTrace();
        }
        catch(ClassNotFoundException e) {
            e.printStackTrace();
        }
        return serializable;
    }

}
