/*
 * Boots the Spring context, takes the SimpleFlowRepository bean and drives it directly; no engine
 * call is made.
 */
package com.ly.flow.example;

import com.ly.flow.core.engine.SimpleFlowRepository;
import com.ly.flow.core.model.base.SimpleFlowEdge;
import com.ly.flow.core.model.base.SimpleFlowNode;
import com.ly.flow.core.model.base.SimpleFlowTemplate;
import com.ly.flow.repository.mybatis.annotation.EnableSimpleFlow;

import java.util.List;
import java.util.Map;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * An application using the module: stores a template of two nodes and one edge, and prints it as read back.
 */
@SpringBootApplication
@EnableSimpleFlow
public class FlowExampleApplication {
    public static void main(String[] args) {
        // With the custom-repository profile active, this bean is the test configuration's mock
        // instead.
        SimpleFlowRepository repository = SpringApplication.run(FlowExampleApplication.class, args).getBean(SimpleFlowRepository.class);
        // Nodes are saved on their own first, since the template carries only edges that name
        // nodes by id.
        for (String id : List.of("start", "approve")) {
            SimpleFlowNode node = new SimpleFlowNode();
            node.setId(id);
            node.setName(id);
            repository.syncFlowTemplateNode(node);
        }
        SimpleFlowEdge edge = new SimpleFlowEdge();
        edge.setId("start-approve");
        edge.setStartId("start");
        edge.setNextId("approve");
        SimpleFlowTemplate template = new SimpleFlowTemplate();
        template.setId("leave");
        template.setContext(Map.of("days", 3));
        template.setEdges(List.of(edge));
        repository.syncFlowTemplate(template);
        // Printed through Lombok's toString; the repository test shows this read fills in the
        // nodes and the edge's start and next.
        System.out.println(repository.queryFlowTemplate("leave"));
    }
}
