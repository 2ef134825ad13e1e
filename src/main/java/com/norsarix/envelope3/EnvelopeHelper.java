package com.norsarix.envelope3;

public class EnvelopeHelper
{
}
