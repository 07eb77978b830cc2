// Stand-in for the Gensee SDK (not served here): a document (PPT) of a recording.
package com.gensee.entity;

public class DocInfo {
}
