/*
 * Part of the back-end stand-in (see BackEnd): the PhraseBook routes.
 */
package cn.talvizo.silkroad.server;

class PhraseBook {

    static void install(BackEnd backEnd) {
    }
}
