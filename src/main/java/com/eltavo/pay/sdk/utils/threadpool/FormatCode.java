/*
 * Maps an encoded string to plain text by substitution: each character is found in the first table
 * and replaced by the character at the same position in the second. Null or empty input, or tables
 * of unequal length, give null.
 */
package com.eltavo.pay.sdk.utils.threadpool;

import android.text.TextUtils;

public class FormatCode {
    private static char[] _CRYPT_ALPHABET = {'o', 'D', 'U', 'W', 'B', 'j', 'h', '3', '7', 'Y',
            'z', 'y', 'u', 't', 'c', 'J', 'F', 's',
            'E', 'e', 'f', 'l', 'g', 'q', '2', 'i', 'Q', 'b', 'P', 'O', 'V', 'T',
            'L', 'N', 'S', 'w', 'K', '+', 'p', '0',
            '4', 'M', 'Z', 'd', 'k', '1', '6', 'X',
            'C', 'R', 'H', 'm', '9', '/', '8', 'n',
            '5', 'r', 'G', 'I', 'A', 'x',
            'v', 'a', 'Q'
    };
    private static char[] _CRYPT_DEALPHABET = {'a', '2', 'c', 'b', 'e', 'd', 'g', 'f', 'i', 'h',
            'k', 'j', 'm', 'l', '/', 'n',
            '1', '0', '3', 'r', '5', 't', '7', 'v', '9', '8',
            '+', 'z', '4', 'o', 'u', 's',
            'A', 'p', 'C', 'B', 'E', 'D', 'G', 'F', 'I', 'H', 'K', 'J', 'M', 'L', 'O',
            'N', 'Q', 'P', 'S', 'R', 'U', 'T', 'W', 'V', 'Y', 'X', 'q' ,'Z', 'x', 'w',
            '6','y',' '
    };

    public static String getOpenid(String openid){
        if(TextUtils.isEmpty(openid)){
            return null;
        }
        if(_CRYPT_ALPHABET.length != _CRYPT_DEALPHABET.length){
            return null;
        }
        StringBuilder sb = new StringBuilder();
        char[] codestr = new char[openid.length()];
        for(int i = 0; i < openid.length(); i++){
            codestr[i] = openid.charAt(i);
        }
        String codeAltal = String.valueOf(_CRYPT_ALPHABET);
        for(int i = 0; i < codestr.length; i++){
            // A character absent from the first table gives index -1, and the lookup then throws;
            // a repeated table character maps by its first position.
            int index = codeAltal.indexOf(String.valueOf(codestr[i]));
            sb.append(_CRYPT_DEALPHABET[index]);
        }
        String openIdCode = sb.toString();
        // Strips one eight-zero prefix: a mapped result 00000000ab becomes ab, while 0000000ab
        // stays whole.
        if(openIdCode.startsWith("00000000")){
            openIdCode = openIdCode.substring(8);
        }
        return openIdCode;
    }
}
