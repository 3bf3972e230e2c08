package com.Aldatro;

public final class Stub{

}
