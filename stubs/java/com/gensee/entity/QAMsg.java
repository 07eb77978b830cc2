// Stand-in for the Gensee SDK (not served here): a question-and-answer message.
package com.gensee.entity;

public class QAMsg {
}
