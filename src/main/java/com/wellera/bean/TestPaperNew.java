package com.wellera.bean;

public class TestPaperNew {
}
