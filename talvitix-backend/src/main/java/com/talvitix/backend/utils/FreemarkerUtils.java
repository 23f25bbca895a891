/*
 * Renders a named FreeMarker template from the classpath into a string, using the given data map.
 */
package com.talvitix.backend.utils;

import com.talvitix.backend.controller.DemoController;

import freemarker.template.Configuration;
import freemarker.template.Template;
import freemarker.template.TemplateException;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Map;

public final class FreemarkerUtils {

    public static String process(String templateName, Map<String, Object> data) throws IOException, TemplateException {
        // A new Configuration is built on every call, so no template cache is shared between
        // calls.
        Configuration configuration = new Configuration(Configuration.VERSION_2_3_31);
        // Names resolve under /templates through DemoController's class loader, so "a.ftl" loads
        // /templates/a.ftl.
        configuration.setClassForTemplateLoading(DemoController.class, "/templates");
        Template template = configuration.getTemplate(templateName);
        StringWriter writer = new StringWriter();
        template.process(data, writer);
        return writer.toString();
    }

    private FreemarkerUtils() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }

}
