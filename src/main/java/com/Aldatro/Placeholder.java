package com.Aldatro;

public final class Placeholder{

}
