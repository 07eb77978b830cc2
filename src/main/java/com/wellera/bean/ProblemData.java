package com.wellera.bean;

public class ProblemData {
}
