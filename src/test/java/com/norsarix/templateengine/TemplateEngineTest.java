package com.norsarix.templateengine;

import static org.junit.Assert.assertEquals;

import java.io.StringWriter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class TemplateEngineTest {

    private static String fill(String text, Map values) throws Exception {
        TemplateEngine engine = TemplateEngine.getInstance();
        Template template = engine.getTemplate(engine.getDefaultEngineName());
        template.setContent(text);
        StringWriter out = new StringWriter();
        template.render(values, null, out);
        return out.toString();
    }

    @Test
    public void loopAndConditionFillFromMap() throws Exception {
        String text = "To: ${__for r in Recipients}${r};${__endfor}"
                + " ${__if Secure}locked${__else}open${__endif} ${Subject}";
        Map values = new HashMap();
        values.put("Recipients", Arrays.asList("a@x.example", "b@x.example"));
        values.put("Subject", "Hi");
        values.put("Secure", "true");
        assertEquals("To: a@x.example;b@x.example; locked Hi", fill(text, values));

        values.remove("Secure");
        values.put("Recipients", Arrays.asList());
        assertEquals("To:  open Hi", fill(text, values));
    }
}
