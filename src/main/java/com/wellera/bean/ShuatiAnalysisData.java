package com.wellera.bean;

/** The practice analysis of units or knowledge points. */
public class ShuatiAnalysisData {
}
