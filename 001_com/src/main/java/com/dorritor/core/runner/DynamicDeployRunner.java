/*
 * At start-up, binds methods of beans whose classes carry RepositoryRestComponent to HTTP
 * endpoints at runtime. run first collects exported beans into a table keyed by their class path.
 * It then walks each bean's declared methods, deciding from the class's allMethod flag and any
 * RestComponent on the method whether to export it, and under which path and HTTP method.
 * exportRequestMapping hands each target to the shared DataRestController and registers a Spring
 * MVC mapping that routes the URL to that controller's onGet or onPost. Progress lines are
 * buffered and printed together, followed by the uReport file store directory when that bean
 * exists.
 */
package com.dorritor.core.runner;

import com.bstek.ureport.provider.report.file.FileReportProvider;
import com.google.common.base.Joiner;
import com.google.common.base.Splitter;
import com.dorritor.core.annotation.RepositoryRestComponent;
import com.dorritor.core.annotation.RestComponent;
import com.dorritor.core.component.MapTable;
import com.dorritor.core.controller.DataRestController;
import com.dorritor.core.enums.HttpMethod;
import com.dorritor.core.util.SpringInvoker;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.NoSuchBeanDefinitionException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.CommandLineRunner;
import org.springframework.context.ApplicationContext;
import org.springframework.core.annotation.AnnotationUtils;
import org.springframework.stereotype.Component;
import org.springframework.util.ReflectionUtils;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.servlet.mvc.condition.PatternsRequestCondition;
import org.springframework.web.servlet.mvc.condition.RequestMethodsRequestCondition;
import org.springframework.web.servlet.mvc.method.RequestMappingInfo;
import org.springframework.web.servlet.mvc.method.annotation.RequestMappingHandlerMapping;

@Component
public class DynamicDeployRunner implements CommandLineRunner {
    private final static Logger log = LoggerFactory.getLogger(DynamicDeployRunner.class);
    /**
     * Source of beans by name, annotation and type, including Spring MVC's handler mapping.
     */
    @Autowired
    ApplicationContext context;
    @Autowired
    SpringInvoker invoker;

    /**
     * Abbreviates a dotted name to the first character of every segment but the last, so
     * "com.dorritor.core.Foo" becomes "c.d.c.Foo"; a null or empty name returns defauleName
     * instead.
     */
    private String getSimpleName(String fullname, String defauleName) {
        if (StringUtils.isEmpty(fullname)) {
            return defauleName;
        }
        List<String> dataList = new ArrayList<>();
        Iterator<String> iterator = Splitter.on(".").split(fullname).iterator();
        while (iterator.hasNext()) {
            String simpleName = iterator.next();
            // Only a segment followed by another one is shortened, which keeps the last segment
            // whole.
            if (iterator.hasNext()) {
                dataList.add(simpleName.substring(0, 1));
            } else {
                dataList.add(simpleName);
            }
        }
        return Joiner.on(".").join(dataList);
    }

    /**
     * 激活RequestMapping
     *
     * @param classPath classPath映射路径
     * @param methodPath method映射路径
     * @param method     http请求方法
     */
    private void exportRequestMapping(String classPath, String methodPath, HttpMethod method, String beanName, String methodName, String note) {
        // registerMapping on this bean adds routes after the context has started, which is what
        // lets this runner export endpoints dynamically.
        RequestMappingHandlerMapping handlerMapping = context.getBean(RequestMappingHandlerMapping.class);
        Class<?> entry = DataRestController.class;
        // Both handlers are found by exact parameter lists, request and response plus seven
        // Strings for onGet and eight for onPost; findMethod returns null if the controller's
        // signatures differ.
        Method getMethod = ReflectionUtils.findMethod(entry, "onGet", HttpServletRequest.class, HttpServletResponse.class, String.class, String.class, String.class, String.class, String.class, String.class, String.class);
        Method postMethod = ReflectionUtils.findMethod(entry, "onPost", HttpServletRequest.class, HttpServletResponse.class, String.class, String.class, String.class, String.class, String.class, String.class, String.class, String.class);
        // One controller bean serves every exported path, telling targets apart by the pattern
        // passed to put.
        DataRestController controller = context.getBean(DataRestController.class);
        // For example classPath "/user" and methodPath "list" give "/user/list".
        String exportPattern = String.format("%1$s/%2$s", classPath, methodPath);
        PatternsRequestCondition patterns = new PatternsRequestCondition(exportPattern);
        // Any value other than GET is bound as POST.
        RequestMethodsRequestCondition methods = new RequestMethodsRequestCondition(HttpMethod.GET.equals(method) ? RequestMethod.GET : RequestMethod.POST);
        // The pattern also serves as the mapping name; the null params, headers, consumes,
        // produces and custom conditions place no restriction on matching.
        RequestMappingInfo mappingInfo = new RequestMappingInfo(exportPattern, patterns, methods, null, null, null, null, null);
        // The controller receives the bean name, method name and note for this pattern before the
        // route is registered, so it is known by the time requests can reach it.
        controller.put(exportPattern, beanName, methodName, note);
        if (HttpMethod.GET.equals(method)) {
            handlerMapping.registerMapping(mappingInfo, controller, getMethod);
        } else {
            handlerMapping.registerMapping(mappingInfo, controller, postMethod);
        }
    }

    @Override
    public void run(String... args) throws Exception {
        System.out.println(">>>>>>>>>>>>>>>服务启动执行，执行加载数据等操作<<<<<<<<<<<<<");
        // Rows are keyed by export path and read back later with get(path, "beanName").
        MapTable<String, Object> tableMap = new MapTable<>("beanName");
        // Messages are held back and printed together once every bean has been processed.
        List<String> bufferList = new ArrayList<>();
        String[] beans = context.getBeanNamesForAnnotation(RepositoryRestComponent.class);
        for (String beanName : beans) {
            Object beanObj = context.getBean(beanName);
            // A bean is kept only when its actual runtime class carries the annotation, since the
            // name lookup can also match through factory methods.
            if (beanObj.getClass().isAnnotationPresent(RepositoryRestComponent.class)) {
                RepositoryRestComponent annotation = AnnotationUtils.findAnnotation(beanObj.getClass(), RepositoryRestComponent.class);
                // Non-exported beans are only logged and never enter the table, so none of their
                // methods get routes.
                if (annotation.exported()) {
                    bufferList.add(String.format("注册Bean:【%1$s】映射路径为:【%2$s】", beanName, annotation.path()));
                    tableMap.put(annotation.path(), beanName);
                } else {
                    bufferList.add(String.format("注册Bean:【%1$s】映射路径为:【%2$s】未指定导出", beanName, annotation.path()));
                }
            }
        }
        Set<String> keySet = tableMap.keySet();
        Iterator<String> iterator = keySet.iterator();
        while (iterator.hasNext()) {
            String classPath = iterator.next();
            String beanName = (String) tableMap.get(classPath, "beanName");
            bufferList.add("pathKey:" + classPath + " beanName:" + beanName);
            bufferList.add("dataRow:" + classPath);
            // The bean is fetched again by name, and findAnnotation also searches superclasses and
            // meta-annotations.
            Object beanObj = context.getBean(beanName);
            RepositoryRestComponent annotation = AnnotationUtils.findAnnotation(beanObj.getClass(), RepositoryRestComponent.class);
            bufferList.add(String.format("类标注:%1$s exported=%2$b allMethod=%3$b", beanName, annotation.exported(), annotation.allMethod()));
            bufferList.add("================================================================");
            // getDeclaredMethods returns private, static and synthetic methods declared on this
            // class but none inherited, and in allMethod mode each one lacking an opt-out gets a
            // route.
            Method[] methods = beanObj.getClass().getDeclaredMethods();
            for (Method method : methods) {
                String methodName = method.getName();
                // With allMethod every method is exported unless it opts out; without it only
                // methods marked RestComponent are.
                if (annotation.allMethod()) {
                    if (method.isAnnotationPresent(RestComponent.class)) {
                        RestComponent restResource = method.getAnnotation(RestComponent.class);
                        // An explicit exported=false suppresses the method even when the class
                        // exports all methods.
                        if (restResource.exported() == false) {
                            bufferList.add(String.format("导出路径:%1$s 不导方法:%2$s.%3$s class(exported=%4$b allMethod=%5$b) method(exported=%6$b)", classPath, beanName, methodName, annotation.exported(), annotation.allMethod(), restResource.exported()));
                        } else {
                            // 获取方法的映射路径
                            String methodPath = methodName;
                            // An empty path falls back to the method name, so method "save" on
                            // "/user" is served at "/user/save".
                            if (!StringUtils.isEmpty(restResource.path())) {
                                methodPath = restResource.path();
                            }
                            bufferList.add(String.format("导出路径:%1$s/%2$s 导出方法:%3$s.%4$s class(exported=%5$b allMethod=%6$b) method(exported=%7$b)", classPath, methodPath, beanName, methodName, annotation.exported(), annotation.allMethod(), restResource.exported()));
                            // The note prefers the class and method notes, falling back to the
                            // bean and method names when either is empty.
                            String note = String.format("服务:%1$s 方法:%2$s", StringUtils.isEmpty(annotation.note()) ? beanName : annotation.note(), StringUtils.isEmpty(restResource.note()) ? methodName : restResource.note());
                            // 激活
                            exportRequestMapping(classPath, methodPath, restResource.method(), beanName, methodName, note);
                        }
                    } else {
                        bufferList.add(String.format("导出路径:%1$s/%2$s 方法:%3$s.%4$s class(exported=%5$b allMethod=%6$b) method(none)", classPath, methodName, beanName, methodName, annotation.exported(), annotation.allMethod()));
                        String note = String.format("服务:%1$s 方法:%2$s", StringUtils.isEmpty(annotation.note()) ? beanName : annotation.note(), methodName);
                        // Unannotated methods are always bound as POST under their own name, so
                        // overloads of one name share one pattern.
                        exportRequestMapping(classPath, methodName, HttpMethod.POST, beanName, methodName, note);
                    }
                } else {
                    // 只有注解 @RestComponent 才导出
                    if (method.isAnnotationPresent(RestComponent.class)) {
                        RestComponent restResource = method.getAnnotation(RestComponent.class);
                        if (restResource.exported() == false) {
                            bufferList.add(String.format("导出路径:%1$s/%2$s 不导方法:%3$s.%4$s class(exported=%5$b allMethod=%6$b) method(exported=%7$b)", classPath, methodName, beanName, methodName, annotation.exported(), annotation.allMethod(), restResource.exported()));
                        } else {
                            // 获取方法的映射路径
                            String methodPath = methodName;
                            if (!StringUtils.isEmpty(restResource.path())) {
                                methodPath = restResource.path();
                            }

                            bufferList.add(String.format("导出路径:%1$s/%2$s 方法:%3$s.%4$s class(exported=%5$b allMethod=%6$b) method(exported=%7$b)", classPath, methodPath, beanName, methodName, annotation.exported(), annotation.allMethod(), restResource.exported()));
                            String note = String.format("服务:%1$s 方法:%2$s", StringUtils.isEmpty(annotation.note()) ? beanName : annotation.note(), StringUtils.isEmpty(restResource.note()) ? methodName : restResource.note());
                            // 激活
                            exportRequestMapping(classPath, methodPath, restResource.method(), beanName, methodName, note);
                        }
                    } else {
                        bufferList.add(String.format("导出路径:%1$s/%2$s 不导方法:%3$s.%4$s class(exported=%5$b allMethod=%6$b) method(none)", classPath, methodName, beanName, methodName, annotation.exported(), annotation.allMethod()));
                    }
                }
            }
        }
        // All buffered lines go out only after every route is registered.
        for (String bufferLine : bufferList) {
            System.out.println(bufferLine);
        }
        try {
            // The private fileStoreDir field is read by reflection purely to print where uReport
            // stores files.
            FileReportProvider fileReportProvider = context.getBean(FileReportProvider.class);
            Field fieldFileStoreDir = fileReportProvider.getClass().getDeclaredField("fileStoreDir");
            fieldFileStoreDir.setAccessible(true);
            System.out.println(String.format("uReport文件输出路径:%1$s", fieldFileStoreDir.get(fileReportProvider)));
        } catch (NoSuchBeanDefinitionException nsbde) {
            log.info("not found:{}", FileReportProvider.class.getSimpleName());
        } catch (Exception e) {
            log.error("获取ureport路径异常:{}", e.getMessage(), e);
        }
        System.out.println(">>>>>>>>>>>>>>>服务启动执行，执行加载数据等完成<<<<<<<<<<<<<");
    }
}
