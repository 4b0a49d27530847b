/*
 * Holds two package-private strings, autoVoice and handVoice, with no methods.
 */
package com.beltatro.adas.bean;

public class VoicePlayRule {
    String autoVoice;
    String handVoice;    //手动


}
