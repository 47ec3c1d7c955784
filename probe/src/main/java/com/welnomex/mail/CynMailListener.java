package com.welnomex.mail;

/**
 * The probe's listener for JavaMail calls. WASServer.setProbeEnabled registers it with an
 * instrumented javax.mail.Transport, whose listener interface (javax.mail.InternalMailListener)
 * only that instrumented JavaMail has; the registration is skipped where it is absent.
 */
public class CynMailListener {
}
